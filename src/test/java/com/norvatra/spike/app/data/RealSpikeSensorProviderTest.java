/*
 * Checks how the sensor provider answers from what a Robolectric sensor manager offers. With only
 * an accelerometer, it cannot compute a target position and reports the missing gyroscope by
 * throwing. Once both magnetometer types are added, it can, and it picks the magnetometer by
 * device model. The provider is built before any sensor is registered, so the test relies on it
 * querying the manager on each call rather than at construction.
 */
package com.norvatra.spike.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.norvatra.spike.app.data.exceptions.SensorMissingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class RealSpikeSensorProviderTest {

    @Test
    public void targetPositionNeedsMagnetometerAndAccelerometer() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        RealSpikeSensorProvider provider = new RealSpikeSensorProvider(manager);

        // With the accelerometer alone, the target position check fails, and with no gyroscope
        // registered, tryGetGyro must throw rather than return.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        assertFalse(provider.haveSensorsToComputeTargetPosition());
        try {
            provider.tryGetGyro();
            fail("a missing gyro throws");
        } catch (SensorMissingException expected) {
        }

        // Both magnetometer types are registered so that the device-model choice below has two
        // sensors to pick from.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED));
        assertTrue(provider.haveSensorsToComputeTargetPosition());
        // The uncalibrated magnetometer is preferred, except on the HTC One M8
        assertEquals(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED,
                provider.tryGetMagneticSensorForDeviceAdjustedMagnetometer("generic").getType());
        assertEquals(Sensor.TYPE_MAGNETIC_FIELD,
                provider.tryGetMagneticSensorForDeviceAdjustedMagnetometer(RealSpikeSensorProvider.HTC_M_8).getType());
    }
}
