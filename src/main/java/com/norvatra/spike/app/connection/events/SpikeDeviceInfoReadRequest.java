package com.norvatra.spike.app.connection.events;

/**
 * Asks the Bluetooth service client for the connected device's info; the answer comes as a
 * SpikeDeviceInfoChangeEvent.
 */
public class SpikeDeviceInfoReadRequest {
}
