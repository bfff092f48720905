package com.norvatra.spikebluetooth.client;

import com.norvatra.spikebluetooth.devices.SpikeDevice;

/**
 * The call back interface for the client.
 */
public interface SpikeBluetoothServiceListener {

    /**
     * Called locally once the register request has been sent.
     */
    void onRegistering();

    /**
     * Called when the service acknowledges registration.
     */
    void onRegister();

    void onUnRegistering();

    void onUnRegister();

    /**
     * Receives the address passed to connectDevice; the client forwards it to added listeners.
     */
    void onDeviceConnecting(String deviceAddress);

    void onDeviceConnected(SpikeDevice spikeDevice);

    /** Called from the handler when the device has been disconnected*/
    void onDeviceDisconnected(SpikeDevice spikeDevice);

    /** Called from the handler when there is a connection error */
    void onDeviceConnectionError(SpikeDevice spikeDevice);

    /** Called from the handler when an unknown error has ocurred.  Check the error code parameter*/
    void onDeviceErrorUnknown(int errorCode);

    /**
     * Called when a disconnect from the device has been requested
     */
    void onDeviceDisconnecting(SpikeDevice spikeDevice);

}
