/*
 * Drives the compass calibration screen with simulated sensors and checks the offset it saves.
 * spin() feeds 36 paired accelerometer and uncalibrated-magnetometer events, with the field
 * circling one axis and shifted by OFFSET. The test pages through the screen, records one turn per
 * axis and waits for the background calibration. It then checks the saved calibration string, the
 * MagCal.ply file and that the last click finishes the activity. setUp and tearDown reset and stop
 * the process-wide SpikeDataManager around the test.
 */
package com.norvatra.spike.app.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.TestCaptures;
import com.norvatra.spike.app.data.DetectionType;
import com.norvatra.spike.app.data.SpikeDataListener;
import com.norvatra.spike.app.data.SpikeDataManager;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.tutorial.ViewPagerNoSwipey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CompassCalibrationActivityTest {

    /**
     * A fixed offset added to every magnetometer reading; the test expects the saved calibration
     * to recover its x and z values within 0.01.
     */
    private static final double[] OFFSET = {-25, 14, 60};
    /**
     * Radius of the circle traced by the field before the offset is added.
     */
    private static final double RADIUS = 42;

    private ShadowSensorManager mSensors;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;

    /** One slow turn: the field seen by the phone circles around the given axis. */
    private void spin(int axis) {
        // Thirty-six steps of 10° make one full circle. For axis 0, components 1 and 2 trace the
        // circle while component 0 stays 0, so each reading is the offset plus a point on that
        // circle.
        for (int step = 0; step < 36; step++) {
            double angle = Math.toRadians(step * 10);
            float[] field = new float[3];
            field[(axis + 1) % 3] = (float) (RADIUS * Math.cos(angle));
            field[(axis + 2) % 3] = (float) (RADIUS * Math.sin(angle));
            // The accelerometer reports the same near-gravity vector on y at every step, so only
            // the magnetic field changes during a turn.
            mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mAccelerometer)
                    .setValues(new float[]{0, 9.81f, 0.3f}).setTimestamp(step).build());
            mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mMagnetometer)
                    .setValues(new float[]{(float) (field[0] + OFFSET[0]), (float) (field[1] + OFFSET[1]),
                            (float) (field[2] + OFFSET[2])}).setTimestamp(step).build());
        }
    }

    @Before
    public void setUp() throws Exception {
        // The data manager is a process-wide singleton: make one for this test's application
        Field instance = SpikeDataManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Registering and then unregistering a throwaway listener leaves the manager with no
     * listeners, which stops its timer so it does not outlive the test.
     */
    @After
    public void tearDown() {
        // The manager's timer stops when its last listener leaves
        SpikeDataManager manager = SpikeDataManager.getSpikeDataManager(null);
        SpikeDataListener listener = new SpikeDataListener() {
            @Override
            public void onSpikeDataUpdated(SpikeData spikeData) {
            }

            @Override
            public void detectionStatusChange(DetectionType type, SpikeDataManager.DetectionStatus status) {
            }
        };
        manager.registerSpikeDataListener(listener);
        manager.unregisterListener(listener);
    }

    @Test
    public void recordsThreeTurnsThenCalibratesAndSaves() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        mSensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
        mSensors.addSensor(mAccelerometer);
        mSensors.addSensor(mMagnetometer);

        CompassCalibrationActivity activity = Robolectric.buildActivity(CompassCalibrationActivity.class).setup().get();
        ViewPagerNoSwipey pager = activity.findViewById(R.id.pager);
        Button right = activity.findViewById(R.id.button_right);
        TextView result = activity.findViewById(R.id.textview_result);
        Looper main = Looper.getMainLooper();

        // The first click leaves page 0 for page 1, where the first turn is offered.
        right.performClick();
        assertEquals(1, pager.getCurrentItem());
        // Each turn page shows Go, and the button is hidden while recording. 12 s of looper time
        // lets the recording finish, and the pager then advances, so axes 0, 1 and 2 end on pages
        // 2, 3 and 4.
        for (int axis = 0; axis < 3; axis++) {
            assertEquals(activity.getString(R.string.button_go), right.getText().toString());
            right.performClick();
            assertEquals(View.INVISIBLE, right.getVisibility());
            spin(axis);
            shadowOf(main).idleFor(Duration.ofSeconds(12));
            assertEquals(axis + 2, pager.getCurrentItem());
        }
        // The calibration runs in the background once the last turn is recorded
        TestCaptures.waitFor(() -> result.getVisibility() == View.VISIBLE);

        assertEquals(5, pager.getCurrentItem());
        assertTrue(result.getText().toString().startsWith(activity.getString(R.string.calibration_successful)));
        // The calibration is stored as comma-separated numbers; fields 0 and 2 are compared with
        // OFFSET.
        String[] saved = SpikeApplication.getCompassCalibration().split(",");
        assertEquals(OFFSET[0], Double.parseDouble(saved[0]), 0.01);
        assertEquals(OFFSET[2], Double.parseDouble(saved[2]), 0.01);
        assertTrue(new File(activity.getExternalFilesDir(null), "MagCal.ply").isFile());

        // On the result page the right button closes the activity.
        right.performClick();
        assertTrue(activity.isFinishing());
    }
}
