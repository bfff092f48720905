/*
 * Contract for sending typed messages to a device, optionally debounced per type.
 */
package com.norvatra.spikebluetooth.devices;

public interface DeviceMessenger {
    void sendMessageToDevice(int type, Object message);
    void sendMessageToDeviceWithDebounce(int type, Object message, int delayInMilliseconds);
}
