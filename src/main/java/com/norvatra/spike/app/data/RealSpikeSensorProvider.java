/*
 * Looks up Android hardware sensors through a SensorManager and throws a sensor-specific exception
 * instead of returning null when a sensor is absent. The magnetometer lookup prefers the
 * uncalibrated sensor and falls back to the calibrated one. The capability check reuses the same
 * lookups and answers false when a SensorMissingException is thrown.
 */
package com.norvatra.spike.app.data;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.norvatra.spike.app.data.exceptions.AccelerometerMissingException;
import com.norvatra.spike.app.data.exceptions.GyroMissingException;
import com.norvatra.spike.app.data.exceptions.MagntometerMissingException;
import com.norvatra.spike.app.data.exceptions.SensorMissingException;

public class RealSpikeSensorProvider implements SpikeSensorProvider {

    public static final String HTC_M_8 = "htc_m8";
    private SensorManager sensorManager;

    public RealSpikeSensorProvider(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    @Override
    public Sensor tryGetMagneticSensorForDeviceAdjustedMagnetometer(String model) {
        // The default lookup runs first even for the model matched below, so a device with no
        // magnetometer at all throws before the override is reached.
        Sensor sensor = tryGetDefaultMagneticSensor();

        //The htc m8 always uses the calibrated magnetometer
        if (HTC_M_8.equals(model)) {
            sensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
        return sensor;
    }

    @Override
    public Sensor tryGetAccelerometer() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            throw new AccelerometerMissingException("Can't find default accelerometer");
        }
        return accelerometer;
    }

    @Override
    public Sensor tryGetGyro() {
        // Only the uncalibrated gyroscope is requested, so a device that offers just
        // TYPE_GYROSCOPE makes this throw.
        Sensor gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
        if (gyroSensor == null) {
            throw new GyroMissingException("Can't find default gyro");
        }
        return gyroSensor;
    }

    @Override
    public Sensor tryGetRotation() {
        Sensor rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotationSensor == null) {
            // Callers that catch GyroMissingException also catch a missing rotation vector sensor
            // here.
            throw new GyroMissingException("Can't find rotation vector sensor");
        }
        return rotationSensor;
    }

    private Sensor tryGetDefaultMagneticSensor() {
        // The uncalibrated magnetometer is returned when present; otherwise the calibrated one is
        // returned, and the method throws only when neither exists.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED) != null) {
            return sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
            throw new MagntometerMissingException("Can't find default Magnetometer");
        }
        return sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    public boolean haveSensorsToComputeTargetPosition() {
        // Only the magnetometer and accelerometer are required here; the gyro and rotation vector
        // sensors are not checked.
        try {
            tryGetDefaultMagneticSensor();
            tryGetAccelerometer();
            return true;
        } catch (SensorMissingException e) {
            return false;
        }
    }
}
