/*
 * Tracks one scanned Bluetooth device with its latest signal strength, a connecting flag and an
 * expiry time. The expiry is the supplied timestamp plus a fixed lifetime, set in the constructor
 * and pushed forward by setTimeToDie each time the device is seen again.
 */
package com.norvatra.spike.app.connection;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceHolder {


    /**
     * Example: a sighting at 10000 ms moves the expiry to 15087 ms.
     */
    public void setTimeToDie(long currentTime) {
        mTimeToDie = currentTime + TIME_TO_LIVE_MS;
    }

    public long getTimeToDie() {
        return mTimeToDie;
    }

    /**
     * The lifetime in milliseconds added to each sighting's timestamp.
     */
    private static final long TIME_TO_LIVE_MS = 5087L;

    private  long mTimeToDie;
    private  BluetoothDevice mDevice;
    private  int mRssi;
    private boolean connecting;

    public BluetoothDeviceHolder(BluetoothDevice device, long time, int rssi) {
        this.mDevice = device;
        this.mRssi = rssi;
        this.mTimeToDie = time + TIME_TO_LIVE_MS;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int mRssi) {
        this.mRssi = mRssi;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }
}
