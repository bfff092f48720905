/*
 * One unit of GATT work, run against the manager's current connection.
 */
package com.norvatra.spikebluetooth.gatt;

import android.bluetooth.BluetoothGatt;

public interface GattOperation {
    public void execute(BluetoothGatt bluetoothGatt);
}
