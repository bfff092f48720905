/*
 * A plain result object holding six unit estimates: a single figure, a minimum and a maximum, each
 * for the whole main area and for the area minus cutouts. Every field starts at 0.0 and is written
 * only by the material that computes it. SpacedMaterial and XYCoverageMaterial fill the single
 * figures, and MinMaxCoverageMaterial fills only the bounds. MaterialQuantityDisplayFormatter
 * reads the values back and picks the cutout or whole-area variant.
 */
package com.norvatra.spike.app.materials.models;

public final class MaterialQuantity {

    /**
     * An unset field keeps 0.0, which the formatter displays as 0, so a displayed 0 can mean
     * either an unfilled figure or a real zero.
     */
    private double materialUnitsRequiredForWholeArea = 0.0;
    private double materialUnitsRequiredForAreaMinusCutouts = 0.0;
    /**
     * MinMaxCoverageMaterial sets the max fields by dividing by the smaller coverage. With
     * positive coverages, each max is therefore at least its matching min.
     */
    private double maxMaterialUnitsRequiredForWholeArea = 0.0;
    private double maxMaterialUnitsRequiredForAreaMinusCutouts = 0.0;
    /**
     * The min fields come from dividing by the larger coverage, giving the fewest units that could
     * be needed.
     */
    private double minMaterialUnitsRequiredForWholeArea = 0.0;
    private double minMaterialUnitsRequiredForAreaMinusCutouts = 0.0;

    public double getMaterialUnitsRequiredForWholeArea() {
        return materialUnitsRequiredForWholeArea;
    }

    public void setMaterialUnitsRequiredForWholeArea(double materialUnitsRequiredForWholeArea) {
        this.materialUnitsRequiredForWholeArea = materialUnitsRequiredForWholeArea;
    }

    public double getMaterialUnitsRequiredForAreaMinusCutouts() {
        return materialUnitsRequiredForAreaMinusCutouts;
    }

    public void setMaterialUnitsRequiredForAreaMinusCutouts(double materialUnitsRequiredForAreaMinusCutouts) {
        this.materialUnitsRequiredForAreaMinusCutouts = materialUnitsRequiredForAreaMinusCutouts;
    }

    public double getMaxMaterialUnitsRequiredForWholeArea() {
        return maxMaterialUnitsRequiredForWholeArea;
    }

    public void setMaxMaterialUnitsRequiredForWholeArea(double maxMaterialUnitsRequiredForWholeArea) {
        this.maxMaterialUnitsRequiredForWholeArea = maxMaterialUnitsRequiredForWholeArea;
    }

    public double getMaxMaterialUnitsRequiredForAreaMinusCutouts() {
        return maxMaterialUnitsRequiredForAreaMinusCutouts;
    }

    public void setMaxMaterialUnitsRequiredForAreaMinusCutouts(double maxMaterialUnitsRequiredForAreaMinusCutouts) {
        this.maxMaterialUnitsRequiredForAreaMinusCutouts = maxMaterialUnitsRequiredForAreaMinusCutouts;
    }

    public double getMinMaterialUnitsRequiredForWholeArea() {
        return minMaterialUnitsRequiredForWholeArea;
    }

    public void setMinMaterialUnitsRequiredForWholeArea(double minMaterialUnitsRequiredForWholeArea) {
        this.minMaterialUnitsRequiredForWholeArea = minMaterialUnitsRequiredForWholeArea;
    }

    public double getMinMaterialUnitsRequiredForAreaMinusCutouts() {
        return minMaterialUnitsRequiredForAreaMinusCutouts;
    }

    public void setMinMaterialUnitsRequiredForAreaMinusCutouts(double minMaterialUnitsRequiredForAreaMinusCutouts) {
        this.minMaterialUnitsRequiredForAreaMinusCutouts = minMaterialUnitsRequiredForAreaMinusCutouts;
    }
}
