/*
 * Models a material sold by coverage area per unit and works out how many units a capture needs by
 * dividing area by that coverage. calculateQuantityRequiredFor gives two figures. The capture's
 * main area goes to the whole-area figure, and its measured area goes to the area-minus-cutouts
 * figure.
 */
package com.norvatra.spike.app.materials.models;

import com.norvatra.spike.app.models.SpikeCapture;

/**
 * Encapsulates material data for a simple coverage material, which can be calculated
 * simply by dividing the area measured in a Spike capture by the coverage area of
 * the material.
 *
 */
public class CoverageMaterial extends Material
{
	private double coverageArea;

	public CoverageMaterial(String category, String coverageLabel, String name, String unitName, double coverageArea)
	{
		super(category, coverageLabel, name, unitName);
		this.coverageArea = coverageArea;
	}

	public double getCoverageArea()
	{
		return coverageArea;
	}
	
	@Override
	public MaterialQuantity calculateQuantityRequiredFor(SpikeCapture capture)
	{
		MaterialQuantity materialQuantity = new MaterialQuantity();

		double areaOfCapture = capture.getMeasuredArea();
		double areaIncludingCutouts = capture.getMainArea();
		double coveragePerUnit = this.getCoverageArea();
		
		// For example, main area 50, measured area 42 and coverage 10 give 5.0 and 4.2 units. The
		// results are not rounded, and a coverage of 0 gives Infinity, or NaN when the area is
		// also 0.
		double unitsForAreaWithCutouts = areaIncludingCutouts / coveragePerUnit;
		materialQuantity.setMaterialUnitsRequiredForWholeArea(unitsForAreaWithCutouts);
		
		double unitsForAreaMinusCutouts = areaOfCapture / coveragePerUnit;
		materialQuantity.setMaterialUnitsRequiredForAreaMinusCutouts(unitsForAreaMinusCutouts);
		
		return materialQuantity;
	}

}
