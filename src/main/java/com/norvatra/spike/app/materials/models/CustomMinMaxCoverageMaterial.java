/*
 * A min/max coverage material whose bounds the user enters. Being a CustomMaterial sends it
 * through the custom input screen when selected.
 */
package com.norvatra.spike.app.materials.models;

import com.norvatra.spike.app.utils.UnitHelper;

/**
 * Encapsulates material data for a min/max coverage material, which can be calculated
 * for actual coverage using minimum and maximum coverage area per unit for the
 * material.
 * 
 *
 */
public class CustomMinMaxCoverageMaterial extends MinMaxCoverageMaterial implements CustomMaterial {
	
	public CustomMinMaxCoverageMaterial(String category, String coverageLabel, String name,
			String unitsName, double minAreaPerUnit, double maxAreaPerUnit)
	{
		super(category, coverageLabel, name, unitsName, minAreaPerUnit, maxAreaPerUnit);
	}

	@Override
	public String getShortName() {
		// The short name is both formatted areas joined by a dash, as "<min>-<max>". Unlike
		// CustomCoverageMaterial, it has no "?" case for zero values.
		return UnitHelper.getAreaForDisplay(getMinCoverageArea()) +
				"-" + UnitHelper.getAreaForDisplay(getMaxCoverageArea());
	}
}
