/*
 * Checks JNIHelper's sensor fusion with made-up readings. It covers orientation from gravity and
 * magnetic vectors, and the age-based validity of laser and compass data. It also checks the
 * target position projected from position, bearing, pitch and laser distance. setUp clears the
 * compass calibration and position on the shared instance, so a position set in one test does not
 * shift the declination in another.
 */
package com.norvatra.spike.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The Robolectric runner supplies the Location and SystemClock behaviour the tests call.
 */
@RunWith(RobolectricTestRunner.class)
public class JNIHelperTest {

    private static final double G = 9.81;
    private static final double B_NORTH = 20;
    private static final double B_DOWN = 40;
    private static final double S30 = Math.sin(Math.toRadians(30));
    private static final double C30 = Math.cos(Math.toRadians(30));

    private final JNIHelper jni = JNIHelper.getInstance();

    @Before
    public void setUp() {
        jni.setCompassCalibration("0,0,0,0");
        jni.updateCurrentPosition(new double[]{0, 0, 0, 0});
    }

    /** Camera axis (-z) pointing east, 30 degrees up, device upright (roll 0). */
    private static double[] pitchedUpFacingEast() {
        // The first three entries split g by the 30° pitch: 9.81 · cos 30 ≈ 8.50 and −9.81 · sin
        // 30 ≈ −4.905. The next three rotate the field's down part the same way, while the north
        // part points along −x.
        return new double[]{0, G * C30, -G * S30, -B_NORTH, -B_DOWN * C30, B_DOWN * S30, 1, 1, 0};
    }

    @Test
    public void orientationFromAccelerometerAndMagnetometer() {
        jni.updateCompassData(pitchedUpFacingEast(), 1);
        assertEquals(30, jni.getPitch(), 1e-9);
        assertEquals(0, jni.getRoll(), 1e-9);
        // The expected bearing is built from whatever declination the helper reports, so the check
        // holds at any position.
        assertEquals(90 + jni.getMagneticDeclination(), jni.getTrueBearing(), 1e-9);

        // True bearing adds the declination of the position
        jni.updateCurrentPosition(new double[]{-41.3, 174.8, 0, 5});
        // A declination above 10° here means the bearing check below would fail if declination
        // were ignored.
        assertTrue(Math.abs(jni.getMagneticDeclination()) > 10);
        assertEquals(90 + jni.getMagneticDeclination(), jni.getTrueBearing(), 1e-6);
    }

    @Test
    public void staleReadingsTurnInvalid() {
        jni.updateLaserData(12.5);
        jni.updateCompassData(pitchedUpFacingEast(), 24);
        assertTrue(jni.isLaserTimestampValid());
        assertTrue(jni.isCompassTimestampValid());
        assertEquals(12.5, jni.getLaserDistance(), 0);

        // After 1.5 s the compass reading is stale but the laser reading is not, so the compass
        // window is shorter. At 2.5 s both are stale, yet the last distance can still be read.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        assertTrue(jni.isLaserTimestampValid());
        assertFalse(jni.isCompassTimestampValid());

        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertFalse(jni.isLaserTimestampValid());
        assertEquals(12.5, jni.getLaserDistance(), 0);
    }

    @Test
    public void targetLiesLaserDistanceAlongBearingAndPitch() {
        jni.updateCurrentPosition(new double[]{47.0, 8.0, 400, 5});
        jni.updateCompassData(pitchedUpFacingEast(), 1);
        jni.updateLaserData(100);
        jni.captureData();

        float[] distanceAndBearing = new float[2];
        Location.distanceBetween(47.0, 8.0, jni.getTargetLatitude(), jni.getTargetLongitude(), distanceAndBearing);
        // 100 m at 30° up is 100 · cos 30 ≈ 86.6 m along the ground, and the height rises by 100 ·
        // sin 30 = 50 m, from 400 to 450.
        assertEquals(100 * C30, distanceAndBearing[0], 0.01);
        assertEquals(jni.getTrueBearing(), distanceAndBearing[1], 0.1);
        assertEquals(450, jni.getTargetAltitude(), 1e-6);
    }
}
