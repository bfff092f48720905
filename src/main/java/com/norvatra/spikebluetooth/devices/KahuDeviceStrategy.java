/*
 * Lightning strategy for the Kahu model: it supplies its service and characteristic UUIDs and adds
 * a skip-distance write to that same service.
 */
package com.norvatra.spikebluetooth.devices;

import android.util.Log;

import java.util.UUID;

public class KahuDeviceStrategy extends LightningDeviceStrategy {
    private static final String TAG = KahuDeviceStrategy.class.getSimpleName();

    public static final String UUID_KAHU_SERVICE =                   "75680000-614B-2E64-744C-535047656B69";
    public static final String UUID_KAHU_MODE_CHARACTERISTIC =       "75680001-614B-2E64-744C-535047656B69";
    public static final String UUID_KAHU_STATUS_CHARACTERISTIC =     "75680003-614B-2E64-744C-535047656B69";
    public static final String UUID_KAHU_DATA_CHARACTERISTIC =       "75680002-614B-2E64-744C-535047656B69";
    public static final String UUID_KAHU_SKIP_DISTANCE_CHARACTERISTIC = "75680004-614B-2E64-744C-535047656B69";

    protected final UUID UUIDSkipDistanceCharacteristic;

    public KahuDeviceStrategy() {
        super(UUID_KAHU_SERVICE,
              UUID_KAHU_MODE_CHARACTERISTIC,
              UUID_KAHU_STATUS_CHARACTERISTIC,
              UUID_KAHU_DATA_CHARACTERISTIC);

        UUIDSkipDistanceCharacteristic = UUID.fromString(UUID_KAHU_SKIP_DISTANCE_CHARACTERISTIC);
    }

    /**
     * Returns a static constant, so it still works when the base constructor logs before this
     * class's fields are set.
     */
    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * Writes one byte, so only the low 8 bits survive: 300 becomes 44. onCreate must have run
     * first, since gattManager is set there.
     */
    public void setSkipDistance(int skipDistance) {
        byte arr[] = new byte[1];
        arr[0] = (byte) skipDistance;

        Log.d(TAG, "Setting Kahu Skip Distance: " + skipDistance);

        gattManager.writeCharacteristic(UUIDLaserService, UUIDSkipDistanceCharacteristic, arr);
    }
}
