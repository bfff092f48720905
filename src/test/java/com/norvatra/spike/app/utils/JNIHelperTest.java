package com.norvatra.spike.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JNIHelperTest {

    private static final double G = 9.81;
    private static final double B_NORTH = 20;
    private static final double B_DOWN = 40;
    private static final double S30 = Math.sin(Math.toRadians(30));
    private static final double C30 = Math.cos(Math.toRadians(30));

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final JNIHelper jni = JNIHelper.getInstance();

    @Before
    public void setUp() {
        jni.setCompassCalibration("0,0,0,0");
        jni.stopRecordingCompassForCalibration();
        jni.clearCompassRecording();
        jni.setCalibrationListener(null);
        jni.updateCurrentPosition(new double[]{0, 0, 0, 0});
    }

    /** Camera axis (-z) pointing east, 30 degrees up, device upright (roll 0). */
    private static double[] pitchedUpFacingEast(double rollOffset) {
        return new double[]{0, G * C30, -G * S30, -B_NORTH, -B_DOWN * C30, B_DOWN * S30, 1, 1, rollOffset};
    }

    @Test
    public void orientationFromAccelerometerAndMagnetometer() {
        jni.updateCompassData(pitchedUpFacingEast(0), 1);
        assertEquals(30, jni.getPitch(), 1e-9);
        assertEquals(0, jni.getRoll(), 1e-9);
        assertEquals(90 + jni.getMagneticDeclination(), jni.getTrueBearing(), 1e-9);

        // Landscape, top to the left, facing north: the display's roll offset makes it level
        jni.updateCompassData(new double[]{G, 0, 0, -B_DOWN, 0, -B_NORTH, 2, 2, 90}, 1);
        assertEquals(0, jni.getPitch(), 1e-9);
        assertEquals(0, jni.getRoll(), 1e-9);
        assertEquals((360 + jni.getMagneticDeclination()) % 360, jni.getTrueBearing(), 1e-9);

        // True bearing adds the declination of the position
        jni.updateCurrentPosition(new double[]{-41.3, 174.8, 0, 5});
        assertTrue(Math.abs(jni.getMagneticDeclination()) > 10);
        assertEquals(jni.getMagneticDeclination(), jni.getTrueBearing(), 1e-6);
    }

    @Test
    public void staleReadingsTurnInvalid() {
        jni.updateLaserData(12.5);
        jni.updateCompassData(pitchedUpFacingEast(0), 24);
        assertTrue(jni.isLaserTimestampValid());
        assertTrue(jni.isCompassTimestampValid());
        assertEquals(12.5, jni.getLaserDistance(), 0);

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
        jni.updateCompassData(pitchedUpFacingEast(0), 1);
        jni.updateLaserData(100);
        jni.captureData();

        float[] distanceAndBearing = new float[2];
        Location.distanceBetween(47.0, 8.0, jni.getTargetLatitude(), jni.getTargetLongitude(), distanceAndBearing);
        assertEquals(100 * C30, distanceAndBearing[0], 0.01);
        assertEquals(jni.getTrueBearing(), distanceAndBearing[1], 0.1);
        assertEquals(450, jni.getTargetAltitude(), 1e-6);
    }

    @Test
    public void magnetometerSphereIsCalibratedBack() throws Exception {
        final double[] offset = {12, -30, 5};
        final double radius = 45;
        final String[] saved = new String[1];
        jni.setCalibrationListener(new CalibrationAvailableListener() {
            @Override
            public void onNewCalibrationAvailable(String calibration) {
                saved[0] = calibration;
            }
        });
        // Not recorded: before recording starts
        jni.updateCompassData(new double[]{0, G, 0, 500, 500, 500, 0, 0, 0}, 1);
        jni.startRecordingCompassForCalibration();
        // Three spins, one around each axis
        for (int axis = 0; axis < 3; axis++) {
            for (int step = 0; step < 36; step++) {
                double angle = Math.toRadians(step * 10);
                double[] field = new double[3];
                field[(axis + 1) % 3] = radius * Math.cos(angle);
                field[(axis + 2) % 3] = radius * Math.sin(angle);
                jni.updateCompassData(new double[]{0, G, 0.5,
                        field[0] + offset[0], field[1] + offset[1], field[2] + offset[2], 0, 0, 0}, 1);
            }
        }
        jni.stopRecordingCompassForCalibration();

        String[] files = new String[6];
        String[] names = {"CompassCalibrationFile.csv", "MagRaw.ply", "MagCal.ply", "AccelRaw.ply", "AccelCal.ply", "UserSpin.ply"};
        for (int i = 0; i < 6; i++) {
            files[i] = new File(folder.getRoot(), names[i]).getPath();
        }
        double[] result = jni.calibrateCompass(files);

        assertTrue(result[0] >= 0.06);
        assertEquals(offset[0], result[1], 1e-6);
        assertEquals(offset[1], result[2], 1e-6);
        assertEquals(offset[2], result[3], 1e-6);
        assertEquals(radius, result[4], 1e-6);
        assertTrue(saved[0].startsWith("12.0"));
        assertTrue(new String(Files.readAllBytes(new File(files[1]).toPath()), StandardCharsets.US_ASCII)
                .contains("element vertex 108\n"));
        assertTrue(new File(files[5]).length() > 0);

        // The new calibration takes the offset off later samples
        jni.updateCompassData(new double[]{0, G * C30, -G * S30,
                -B_NORTH + offset[0], -B_DOWN * C30 + offset[1], B_DOWN * S30 + offset[2], 0, 0, 0}, 1);
        assertEquals(90 + jni.getMagneticDeclination(), jni.getTrueBearing(), 1e-9);

        // A single flat spin cannot be trusted: poor quality
        jni.clearCompassRecording();
        jni.startRecordingCompassForCalibration();
        for (int step = 0; step < 36; step++) {
            double angle = Math.toRadians(step * 10);
            jni.updateCompassData(new double[]{0, G, 0, radius * Math.cos(angle), radius * Math.sin(angle), 0, 0, 0, 0}, 1);
        }
        jni.stopRecordingCompassForCalibration();
        assertTrue(jni.calibrateCompass(files)[0] < 0.06);
    }
}
