package com.norvatra.spike.app.connection.events;

/**
 * Posted by the Bluetooth service client whenever a laser device connects or drops, with the
 * address of that device so the scan list can find its row.
 */
public class DeviceConnectionStateChangedEvent {

    public enum ConnectionState {
        CONNECTED,
        DISCONNECTED
    }

    private final ConnectionState connectionState;
    private final String deviceAddress;

    public DeviceConnectionStateChangedEvent(ConnectionState connectionState, String deviceAddress) {
        this.connectionState = connectionState;
        this.deviceAddress = deviceAddress;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    @Override
    public String toString() {
        return "DeviceConnectionStateChangedEvent{" + connectionState + ", " + deviceAddress + "}";
    }
}
