/*
 * A coverage material whose area the user enters; being a CustomMaterial sends it through the
 * custom input screen when selected.
 */
package com.norvatra.spike.app.materials.models;

import com.norvatra.spike.app.utils.UnitHelper;

public class CustomCoverageMaterial extends CoverageMaterial implements CustomMaterial {

	public CustomCoverageMaterial(String category, String coverageLabel, String name,
			String unitsName, double coverageAreaPerUnit)
	{
		super(category, coverageLabel, name, unitsName, coverageAreaPerUnit);
	}

	@Override
	public String getShortName() {
		String shortName = "?";
		// A coverage of exactly 0, as the storage first creates it, shows "?" instead of a
		// formatted area.
		if (getCoverageArea() != 0)
		{
			shortName = UnitHelper.getAreaForDisplay(getCoverageArea());
		}
		return shortName;
	}
}
