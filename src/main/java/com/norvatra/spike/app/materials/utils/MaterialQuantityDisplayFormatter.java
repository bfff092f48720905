/*
 * Turns a MaterialQuantity into display strings made of a number plus the material's unit
 * description. The six field getters each format one stored figure. getMaterialUnitsRequired,
 * getMinMaterialUnitsRequired, getMaxMaterialUnitsRequired and getMinToMaxMaterialUnitsRequired
 * instead choose the cutout or whole-area figure using the includeCutouts flag fixed at
 * construction. The quantity is held by reference, so each string reflects its values at the
 * moment of the call.
 */
package com.norvatra.spike.app.materials.utils;

import com.norvatra.spike.app.materials.models.Material;
import com.norvatra.spike.app.materials.models.MaterialQuantity;

import java.text.DecimalFormat;

public class MaterialQuantityDisplayFormatter {
    private MaterialQuantity qty;
    private Material material;
    private boolean includeCutouts;
    private DecimalFormat fmtr;

    /**
     * The private no-argument constructor leaves every field null, so callers can only use the
     * public constructor.
     */
    private MaterialQuantityDisplayFormatter() {
    }

    public MaterialQuantityDisplayFormatter(Material material, MaterialQuantity quantity, boolean includeCutouts) {
        this.qty = quantity;
        this.material = material;
        this.includeCutouts = includeCutouts;
        // The pattern groups thousands and keeps at most one decimal place, using the default
        // locale's separators. For example, 1234.56 shows as 1,234.6 and 80.0 as 80.
        fmtr = new DecimalFormat("#,###,###.#");
    }

    public String getMaterialUnitsRequiredForWholeArea() {
        return fmtr.format(qty.getMaterialUnitsRequiredForWholeArea()) + " " + material.getUnitDescription();
    }

    public String getMaterialUnitsRequiredForAreaMinusCutouts() {
        return fmtr.format(qty.getMaterialUnitsRequiredForAreaMinusCutouts()) + " " + material.getUnitDescription();
    }

    public String getMaxMaterialUnitsRequiredForWholeArea() {
        return fmtr.format(qty.getMaxMaterialUnitsRequiredForWholeArea()) + " " + material.getUnitDescription();
    }

    public String getMaxMaterialUnitsRequiredForAreaMinusCutouts() {
        return fmtr.format(qty.getMaxMaterialUnitsRequiredForAreaMinusCutouts()) + " " + material.getUnitDescription();
    }

    public String getMinMaterialUnitsRequiredForWholeArea() {
        return fmtr.format(qty.getMinMaterialUnitsRequiredForWholeArea()) + " " + material.getUnitDescription();
    }

    public String getMinMaterialUnitsRequiredForAreaMinusCutouts() {
        return fmtr.format(qty.getMinMaterialUnitsRequiredForAreaMinusCutouts()) + " " + material.getUnitDescription();
    }

    public String getMaterialUnitsRequired() {

        // When includeCutouts is true, the area-minus-cutouts figure is used. For an
        // XYCoverageMaterial quantity that is the measured area divided by x times y.
        double units = includeCutouts ? qty.getMaterialUnitsRequiredForAreaMinusCutouts() : qty.getMaterialUnitsRequiredForWholeArea();
        return getMaterialFormattedString(units);
    }

    public String getMinMaterialUnitsRequired() {
        double units = includeCutouts ? qty.getMinMaterialUnitsRequiredForAreaMinusCutouts() : qty.getMinMaterialUnitsRequiredForWholeArea();
        return getMaterialFormattedString(units);
    }

    public String getMaxMaterialUnitsRequired() {
        double units = includeCutouts ? qty.getMaxMaterialUnitsRequiredForAreaMinusCutouts() : qty.getMaxMaterialUnitsRequiredForWholeArea();
        return getMaterialFormattedString(units);
    }


    public String getMinToMaxMaterialUnitsRequired() {
        double minMaterialUnits = includeCutouts ? qty.getMinMaterialUnitsRequiredForAreaMinusCutouts() : qty.getMinMaterialUnitsRequiredForWholeArea();
        double maxMaterialUnits = includeCutouts ? qty.getMaxMaterialUnitsRequiredForAreaMinusCutouts() : qty.getMaxMaterialUnitsRequiredForWholeArea();
        // Both bounds share one trailing unit description, giving the form "4 to 5" followed by
        // the description.
        return fmtr.format(minMaterialUnits) + " to " + fmtr.format(maxMaterialUnits) + " " + material.getUnitDescription();
    }

    /**
     * Used by the three flag-driven getters; the six field getters build the same string inline.
     */
    private String getMaterialFormattedString(double units) {
        return fmtr.format(units) + " " + material.getUnitDescription();
    }


}
