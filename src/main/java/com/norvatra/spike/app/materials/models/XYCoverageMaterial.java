/*
 * A material whose unit covers a fixed x by y rectangle. The unit count is the area divided by
 * that rectangle, for the whole main area and for the measured area.
 */
package com.norvatra.spike.app.materials.models;

import com.norvatra.spike.app.models.SpikeCapture;

public class XYCoverageMaterial extends Material {

    private double x;
    private double y;

    public XYCoverageMaterial(String category, String shortName, String longName, String unitDescription, double x, double y) {
        super(category, shortName, longName, unitDescription);
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public MaterialQuantity calculateQuantityRequiredFor(SpikeCapture capture) {
        MaterialQuantity qty = new MaterialQuantity();
        double areaMinusCutouts = capture.getMeasuredArea();
        double mainArea = capture.getMainArea();
        // For example, 0.5 by 0.25 gives 0.125, so a main area of 10 needs 80 units. Counts are
        // not rounded, and a zero side gives Infinity, or NaN if the area is also zero.
        double coverage = x * y;
        qty.setMaterialUnitsRequiredForWholeArea(mainArea / coverage);
        qty.setMaterialUnitsRequiredForAreaMinusCutouts(areaMinusCutouts / coverage);
        return qty;
    }
}
