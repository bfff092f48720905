package com.norvatra.spike.app.utils;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Lengths for display in the unit of the settings, through NumberUtils. */
@RunWith(RobolectricTestRunner.class)
public class UnitHelperTest {

    private static final double METERS_PER_FOOT = 1 / 3.2808399d;

    private Locale mLocale;

    @Before
    public void setUp() {
        mLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void feetShowWholeFeetAndRoundedInchesCarryingTwelveInchesOver() {
        assertEquals("5' 3\"", UnitHelper.getLengthForDisplay(5.25 * METERS_PER_FOOT));
        assertEquals("2' 0\"", UnitHelper.getLengthForDisplay(1.99 * METERS_PER_FOOT));
        assertEquals("-2' 0\"", UnitHelper.getLengthForDisplay(-1.99 * METERS_PER_FOOT));
    }

    @Test
    public void metersShowTwoGroupedDecimals() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_measurement_unit", "Meters").commit();
        assertEquals("1,234.57m", UnitHelper.getLengthForDisplay(1234.567));
    }
}
