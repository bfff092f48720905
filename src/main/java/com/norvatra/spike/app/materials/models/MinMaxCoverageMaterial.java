/*
 * A material whose single unit covers a range of area. It reports a minimum and maximum unit count
 * for the whole main area and for the measured area, and leaves the single figures at 0.0.
 */
package com.norvatra.spike.app.materials.models;

import com.norvatra.spike.app.models.SpikeCapture;

public class MinMaxCoverageMaterial extends Material {

    private double minCoverageArea;
    private double maxCoverageArea;

    public MinMaxCoverageMaterial(String category, String shortName, String longName, String unitDescription, double minCoverageArea, double maxCoverageArea) {
        super(category, shortName, longName, unitDescription);
        this.minCoverageArea = minCoverageArea;
        this.maxCoverageArea = maxCoverageArea;
    }

    public double getMinCoverageArea() {
        return minCoverageArea;
    }

    public double getMaxCoverageArea() {
        return maxCoverageArea;
    }

    @Override
    public MaterialQuantity calculateQuantityRequiredFor(SpikeCapture capture) {
        MaterialQuantity qty = new MaterialQuantity();
        // getMeasuredArea serves as the area minus cutouts, and getMainArea serves as the whole
        // area.
        double areaMinusCutouts = capture.getMeasuredArea();
        double mainArea = capture.getMainArea();
        // The min count divides by the larger coverage and the max by the smaller. For example, an
        // area of 20 with coverage 4 to 5 gives 4 to 5 units. These are double divisions, so a
        // zero coverage gives Infinity, or NaN if the area is also zero.
        qty.setMinMaterialUnitsRequiredForWholeArea(mainArea / getMaxCoverageArea());
        qty.setMinMaterialUnitsRequiredForAreaMinusCutouts(areaMinusCutouts / getMaxCoverageArea());
        qty.setMaxMaterialUnitsRequiredForWholeArea(mainArea / getMinCoverageArea());
        qty.setMaxMaterialUnitsRequiredForAreaMinusCutouts(areaMinusCutouts / getMinCoverageArea());
        return qty;
    }

}
