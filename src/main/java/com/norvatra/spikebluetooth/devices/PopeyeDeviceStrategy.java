/*
 * Lightning strategy for the Popeye model: it supplies only its own service and characteristic
 * UUIDs and its log tag, and inherits all behaviour.
 */
package com.norvatra.spikebluetooth.devices;

public class PopeyeDeviceStrategy extends LightningDeviceStrategy {
    private static final String TAG = PopeyeDeviceStrategy.class.getSimpleName();

    public static final String UUID_POPEYE_SERVICE =                   "45500000-4442-5364-744C-535047656B69";
    public static final String UUID_POPEYE_MODE_CHARACTERISTIC =       "45500001-4442-5364-744C-535047656B69";
    public static final String UUID_POPEYE_STATUS_CHARACTERISTIC =     "45500003-4442-5364-744C-535047656B69";
    public static final String UUID_POPEYE_DATA_CHARACTERISTIC =       "45500002-4442-5364-744C-535047656B69";

    public PopeyeDeviceStrategy() {
        super(UUID_POPEYE_SERVICE,
              UUID_POPEYE_MODE_CHARACTERISTIC,
              UUID_POPEYE_STATUS_CHARACTERISTIC,
              UUID_POPEYE_DATA_CHARACTERISTIC);
    }

    /**
     * The base constructor logs through this method, so it must return a static value rather than
     * an instance field.
     */
    @Override
    public String getLogTag() {
        return TAG;
    }
}
