/*
 * A material laid at a fixed spacing across the width of the capture's main measurement, counted
 * in whole units. Cutouts do not change the count.
 */
package com.norvatra.spike.app.materials.models;

import com.norvatra.spike.app.models.SpikeCapture;

public class SpacedMaterial extends Material {

    private double spacing;

    public SpacedMaterial(String category, String shortName, String longName, String unitDescription, double spacing) {
        super(category, shortName, longName, unitDescription);
        this.spacing = spacing;
    }

    public double getSpacing() {
        return spacing;
    }

    @Override
    public MaterialQuantity calculateQuantityRequiredFor(SpikeCapture capture) {
        MaterialQuantity qty = new MaterialQuantity();
        // The count rounds up, so a partial gap still needs a unit. For example, a width of 3.1 at
        // spacing 0.5 gives 6.2, rounded to 7. With no single main measurement the width is 0, so
        // the count is 0.
        qty.setMaterialUnitsRequiredForWholeArea(Math.ceil(getWidthOf(capture) / spacing));
        // Both figures are the same value, since the width does not depend on cutouts.
        qty.setMaterialUnitsRequiredForAreaMinusCutouts(qty.getMaterialUnitsRequiredForWholeArea());
        return qty;
    }

    public static double getWidthOf(SpikeCapture capture) {
        // Uses maxWidthIfQuadrilateral of the main measurement, or 0 when the capture has no
        // single main measurement.
        return getMainAreaForCapture(capture) != null ? getMainAreaForCapture(capture).maxWidthIfQuadrilateral() : 0;
    }


}
