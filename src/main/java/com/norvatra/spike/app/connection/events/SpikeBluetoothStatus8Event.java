package com.norvatra.spike.app.connection.events;

/**
 * Posted (sticky) when the Bluetooth stack reports GATT status 8, after the saved device address
 * has been forgotten.
 */
public class SpikeBluetoothStatus8Event {
}
