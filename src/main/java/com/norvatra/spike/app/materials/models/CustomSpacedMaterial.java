/*
 * A spaced material whose short name is built from its spacing by UnitHelper, so the short name
 * passed to the constructor is never returned.
 */
package com.norvatra.spike.app.materials.models;

import com.norvatra.spike.app.utils.UnitHelper;

public class CustomSpacedMaterial extends com.norvatra.spike.app.materials.models.SpacedMaterial implements CustomMaterial {

    public CustomSpacedMaterial(String category, String shortName, String longName, String unitDescription, double spacing) {
        super(category, shortName, longName, unitDescription, spacing);
    }

    @Override
    public String getShortName() {
        // A zero spacing shows "?" because there is no length to display; any non-zero spacing,
        // including a negative one, is formatted.
        if (getSpacing() != 0) {
            return UnitHelper.getLengthForDisplay(getSpacing());
        }
        return "?";
    }
}
