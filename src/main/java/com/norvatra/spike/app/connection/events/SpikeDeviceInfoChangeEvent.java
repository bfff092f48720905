package com.norvatra.spike.app.connection.events;

import com.norvatra.spike.app.connection.DeviceInfo;

/**
 * The connected device's info, read from the device or answered from the cache.
 */
public class SpikeDeviceInfoChangeEvent {

    private final DeviceInfo deviceInfo;

    public SpikeDeviceInfoChangeEvent(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
