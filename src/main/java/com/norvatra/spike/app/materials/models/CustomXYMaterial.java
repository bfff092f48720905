/*
 * An XY coverage material whose short name is built from its two side lengths, not from the stored
 * short name.
 */
package com.norvatra.spike.app.materials.models;

import com.norvatra.spike.app.utils.UnitHelper;

public class CustomXYMaterial extends com.norvatra.spike.app.materials.models.XYCoverageMaterial implements CustomMaterial {

    public CustomXYMaterial(String category, String shortName, String longName, String unitDescription, double x, double y) {
        super(category, shortName, longName, unitDescription, x, y);
    }

    @Override
    public String getShortName() {
        // Both sides must be positive. For example, 0.5 and 0 gives "?", while 0.5 and 0.25 gives
        // the two formatted lengths joined by " x ".
        if (getX() > 0 && getY() > 0) {
            return UnitHelper.getLengthForDisplay(getX()) + " x " + UnitHelper.getLengthForDisplay(getY());
        }
        return "?";
    }

}
