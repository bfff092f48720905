/*
 * Reads one characteristic by service and characteristic UUID and hands the value to a
 * caller-supplied callback. Lookup failures are reported to the callback and also thrown, which
 * makes the manager skip to the next operation. A successful request finishes later, when the
 * manager passes the read characteristic to onRead.
 */
package com.norvatra.spikebluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class GattReadCharacteristicOperation implements GattOperation {
    private static final String TAG = "GattReadCharacteristicOperation";

    private final UUID mServiceUUID;
    private final UUID mCharacteristicUUID;
    private final GattReadOperationCallback mCallback;

    public GattReadCharacteristicOperation(UUID service, UUID characteristic, GattReadOperationCallback mCallback) {
        mServiceUUID = service;
        mCharacteristicUUID = characteristic;
        this.mCallback = mCallback;
    }

    @Override
    public void execute(BluetoothGatt bluetoothGatt) throws GattOperationException {

        // Each failure informs the callback with a null value before throwing, so the caller
        // learns of it even though dequeue only logs the exception.
        if(bluetoothGatt == null) {
            GattOperationException e = new GattOperationException("Gatt is null!");
            mCallback.onRead(null, e);
            throw e;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(mServiceUUID);
        if(gattService == null) {
            GattOperationException e = new GattOperationException(String.format("Error reading from characteristic %s, can't find service with UUID %s", mCharacteristicUUID.toString(), mServiceUUID.toString()));
            mCallback.onRead(null, e);
            throw e;
        }

        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(mCharacteristicUUID);
        if(characteristic == null) {
            GattOperationException e = new GattOperationException(String.format("Error reading from characteristic %s, can't find characteristic", mCharacteristicUUID.toString()));
            mCallback.onRead(null, e);
            throw e;
        }
        // The value arrives later through the manager's onCharacteristicRead.
        if(!bluetoothGatt.readCharacteristic(characteristic)) {
            GattOperationException e = new GattOperationException(String.format("Error reading from characteristic %s, read request could not be started", mCharacteristicUUID.toString()));
            mCallback.onRead(null, e);
            throw e;
        }

    }

    public void onRead(BluetoothGattCharacteristic characteristic) {
        if(mCallback != null) {
            // Decodes from offset 0 as a string, so the whole value is delivered as text.
            final String characteristicValue = characteristic.getStringValue(0);
            mCallback.onRead(characteristicValue, null);

        }
    }
}
