package com.norvatra.spikebluetooth.devices;

/**
 * All possible SPIKE status. Sent from SpikeDevice instances.
 */
public enum SpikeDeviceStatus {
    /**
     * The order of the constants does not follow the numeric status codes of the device.
     */
    STATUS_OK,
    STATUS_BATTERY_CHARGING,
    STATUS_BATTERY_LOW,
    STATUS_BATTERY_VOLTAGE_FAULT,
    STATUS_BATTERY_TEMP_FAULT,
    STATUS_LASER_FAULT
}
