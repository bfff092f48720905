/*
 * Checks feet-and-inches output: inches are rounded, 12 inches carry into a foot, and the minus
 * sign survives when the whole feet are 0.
 */
package com.norvatra.spike.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lengths for display in the unit of the settings, through NumberUtils. */
@RunWith(RobolectricTestRunner.class)
public class UnitHelperTest {

    private static final double METERS_PER_FOOT = 1 / 3.2808399d;

    @Test
    public void feetShowWholeFeetAndRoundedInchesCarryingTwelveInchesOver() {
        assertEquals("5' 3\"", UnitHelper.getLengthForDisplay(5.25 * METERS_PER_FOOT));
        // 1.99 ft is 1 ft 11.88 in; that rounds to 12 in, which carries to 2' 0".
        assertEquals("2' 0\"", UnitHelper.getLengthForDisplay(1.99 * METERS_PER_FOOT));
        assertEquals("-2' 0\"", UnitHelper.getLengthForDisplay(-1.99 * METERS_PER_FOOT));
        // −0.5 ft has 0 whole feet, but the sign is still shown.
        assertEquals("-0' 6\"", UnitHelper.getLengthForDisplay(-0.5 * METERS_PER_FOOT));
    }
}
