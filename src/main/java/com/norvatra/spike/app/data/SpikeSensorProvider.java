/*
 * SpikeDataManager looks up sensors through this interface; RealSpikeSensorProvider's tryGet
 * methods throw instead of returning null.
 */
package com.norvatra.spike.app.data;

import android.hardware.Sensor;

public interface SpikeSensorProvider {
    Sensor tryGetMagneticSensorForDeviceAdjustedMagnetometer(String device);

    Sensor tryGetAccelerometer();

    Sensor tryGetGyro();

    Sensor tryGetRotation();

    boolean haveSensorsToComputeTargetPosition();
}
