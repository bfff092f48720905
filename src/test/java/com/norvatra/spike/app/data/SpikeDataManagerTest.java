/*
 * Drives the data manager end to end on Robolectric: fake accelerometer and magnetometer events, a
 * simulated GPS fix and a laser reading go in, and the test checks what the registered listener
 * receives. The listener records the latest status per detection type and the latest data
 * snapshot. Output arrives only after the manager's periodic timer has posted to the main looper,
 * so the test waits and then idles that looper. setUp clears the singleton before the test, and
 * tearDown unregisters the listener so the manager's timer stops.
 */
package com.norvatra.spike.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.utils.DeviceOrientationListener.DeviceOrientation;
import com.norvatra.spike.app.utils.JNIHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SpikeDataManagerTest {

    /**
     * Only the most recent status per type is kept; earlier transitions for the same type are
     * overwritten.
     */
    private final Map<DetectionType, SpikeDataManager.DetectionStatus> mStatuses = new HashMap<>();
    private SpikeData mLastData;
    private final SpikeDataListener mListener = new SpikeDataListener() {
        @Override
        public void onSpikeDataUpdated(SpikeData spikeData) {
            mLastData = spikeData;
        }

        @Override
        public void detectionStatusChange(DetectionType type, SpikeDataManager.DetectionStatus status) {
            mStatuses.put(type, status);
        }
    };
    private SpikeDataManager mManager;

    @Before
    public void setUp() throws Exception {
        // The manager is a process-wide singleton: make one for this test's application
        Field instance = SpikeDataManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next getSpikeDataManager call build a new
        // manager against this test's application, instead of reusing one made for an earlier
        // test.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // The last listener leaving cancels the manager's timer
        mManager.unregisterListener(mListener);
    }

    @Test
    public void sensorsLocationAndLaserReachTheCoreAndTheListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the manager starts, because LOCATION is
        // expected to become AVAILABLE below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);

        mManager = SpikeDataManager.getSpikeDataManager(null);
        mManager.registerSpikeDataListener(mListener);
        mManager.startDetection(new DetectionType[]{DetectionType.COMPASS, DetectionType.MOTION, DetectionType.LOCATION});
        // The camera screens pass the device rotation in degrees
        mManager.updateDisplayRotation(DeviceOrientation.LANDSCAPE.getRotation());

        // Landscape, top to the left, camera facing north and level
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{9.81f, 0, 0}).setTimestamp(1).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                .setValues(new float[]{-40, 0, -20}).setTimestamp(1).build());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47);
        fix.setLongitude(8);
        fix.setAltitude(400);
        fix.setAccuracy(4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The laser reading goes in through the native helper's singleton rather than the sensor
        // manager, and it is expected back unchanged as 3.2 and marked valid.
        JNIHelper.getInstance().updateLaserData(3.2);

        // The manager's timer posts to the main looper every 100 ms
        Thread.sleep(300);
        // Sleeping lets the real timer fire about three times, but its callbacks only queue on the
        // main looper; idle() runs them so the listener is called on this thread before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SpikeDataManager.DetectionStatus.AVAILABLE, mStatuses.get(DetectionType.COMPASS));
        assertEquals(SpikeDataManager.DetectionStatus.AVAILABLE, mStatuses.get(DetectionType.DISTANCE));
        assertEquals(SpikeDataManager.DetectionStatus.AVAILABLE, mStatuses.get(DetectionType.LOCATION));
        // Gravity of 9.81 sent entirely along the device x axis, remapped for the landscape
        // rotation set above, leaves no tilt, so pitch and roll are both expected at 0 within
        // 1e-4.
        assertEquals(0, mLastData.getRoll(), 1e-4);
        assertEquals(0, mLastData.getPitch(), 1e-4);
        // Latitude and altitude are compared with the simulated fix, which shows that the location
        // reaches the snapshot unaltered.
        assertEquals(47, mLastData.getLocalLocation().getLatitude(), 1e-9);
        assertEquals(400, mLastData.getLocalLocation().getAltitude(), 1e-9);
        assertEquals(3.2, mLastData.getLaserDistance(), 1e-9);
        assertTrue(mLastData.isLaserDistanceValid());
    }
}
