/*
 * Wraps the Bluetooth library's device info model and passes each getter and toString straight to
 * it. Every call reads the object given to the constructor, so a null argument only fails when a
 * method is called.
 */
package com.norvatra.spike.app.connection;

public class DeviceInfo {

    private com.norvatra.spikebluetooth.models.DeviceInfo mDeviceInfo = null;

    public DeviceInfo(com.norvatra.spikebluetooth.models.DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    public String getManufacturerName() {
        return mDeviceInfo.getManufacturerName();
    }

    public String getSerialNumber() {
        return mDeviceInfo.getSerialNumber();
    }

    public String getFirmwareVersion() {
        return mDeviceInfo.getFirmwareVersion();
    }

    public String getHardwareVersion() {
        return mDeviceInfo.getHardwareVersion();
    }

    public String getSoftwareVersion() {
        return mDeviceInfo.getSoftwareVersion();
    }

    @Override
    public String toString() {
        return mDeviceInfo.toString();
    }
}
