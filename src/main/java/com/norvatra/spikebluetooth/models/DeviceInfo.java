package com.norvatra.spikebluetooth.models;

/**
 * What a device reports about itself: filled by the strategies from the Device Information
 * service (Lightning devices) or from the serial number sentence (Spike V1). A field stays null
 * when its read failed or the device does not report it.
 */
public class DeviceInfo {

    private String manufacturerName;
    private String serialNumber;
    private String firmwareVersion;
    private String hardwareVersion;
    private String softwareVersion;

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    @Override
    public String toString() {
        return "DeviceInfo{serialNumber=" + serialNumber
                + ", firmwareVersion=" + firmwareVersion
                + ", hardwareVersion=" + hardwareVersion
                + ", softwareVersion=" + softwareVersion
                + ", manufacturerName=" + manufacturerName + "}";
    }
}
