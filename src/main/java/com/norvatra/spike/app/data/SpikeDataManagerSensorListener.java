package com.norvatra.spike.app.data;

import com.norvatra.spike.app.models.math.Quaternion;

/**
 * Receives gyro and spacial orientation updates from SpikeDataManager.
 */
public interface SpikeDataManagerSensorListener {
    /**
     * Raw gyro values straight from the SensorEvent, with the event timestamp in nanoseconds.
     */
    void onGyroUpdate(long timestamp, float x, float y, float z);

    /**
     * Built from the rotation vector's first four values in x, y, z, w order.
     */
    void onSpacialOrientationUpdated(long timeStamp, Quaternion quaternion);
}
