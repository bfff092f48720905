/*
 * Gives each SpikeBluetoothServiceListener callback an empty body, so a subclass overrides only
 * the events it handles and inherits a no-op for the rest.
 */
package com.norvatra.spikebluetooth.client;

import com.norvatra.spikebluetooth.devices.SpikeDevice;

/**
 * Class to provide an empty implementation of {@link com.norvatra.spikebluetooth.client.SpikeBluetoothServiceListener}, so
 * users need only over ride the methods they need.
 */
public class SimpleSpikeBluetoothServiceListener implements SpikeBluetoothServiceListener {
    @Override
    public void onRegistering() {
    }

    @Override
    public void onRegister() {

    }

    @Override
    public void onUnRegistering() {

    }

    @Override
    public void onUnRegister() {

    }

    @Override
    public void onDeviceConnecting(String deviceAddress) {

    }

    @Override
    public void onDeviceConnected(SpikeDevice spikeDevice) {

    }

    @Override
    public void onDeviceDisconnected(SpikeDevice spikeDevice) {

    }

    @Override
    public void onDeviceConnectionError(SpikeDevice spikeDevice) {

    }

    /**
     * The handler passes the incoming message's arg1 through as errorCode.
     */
    @Override
    public void onDeviceErrorUnknown(int errorCode) {

    }

    /**
     * The client forwards this only while connected or connecting, so some disconnectDevice calls
     * never reach this method.
     */
    @Override
    public void onDeviceDisconnecting(SpikeDevice device) {

    }
}
