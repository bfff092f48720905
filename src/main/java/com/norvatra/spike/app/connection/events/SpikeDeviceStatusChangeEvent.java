package com.norvatra.spike.app.connection.events;

import com.norvatra.spike.app.connection.DeviceInfo;
import com.norvatra.spikebluetooth.devices.SpikeDeviceStatus;

/**
 * A status the device reported (charging, ok or one of the faults), with the info of the device
 * that reported it.
 */
public class SpikeDeviceStatusChangeEvent {

    private final SpikeDeviceStatus status;
    private final DeviceInfo deviceInfo;

    public SpikeDeviceStatusChangeEvent(SpikeDeviceStatus status, DeviceInfo deviceInfo) {
        this.status = status;
        this.deviceInfo = deviceInfo;
    }

    public SpikeDeviceStatus getStatus() {
        return status;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
