/*
 * Requests a disconnect on the given connection, if there is one, without closing it; completion
 * arrives later as a connection state callback.
 */
package com.norvatra.spikebluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

public class GattDisconnectionOperation implements GattOperation {
    final String TAG = GattDisconnectionOperation.class.getSimpleName();

    @Override
    public void execute(BluetoothGatt bluetoothGatt) {
        Log.d(TAG, "Executing Disconnect operation");
        if(bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }
}
