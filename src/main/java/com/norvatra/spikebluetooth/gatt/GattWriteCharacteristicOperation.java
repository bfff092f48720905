/*
 * Writes a string or a byte array to one characteristic, looked up by service and characteristic
 * UUID on the given connection. A missing connection, service or characteristic throws, so the
 * manager skips to the next operation. Otherwise the write is requested, and the manager frees its
 * slot on onCharacteristicWrite.
 */
package com.norvatra.spikebluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public class GattWriteCharacteristicOperation implements GattOperation{
    private static final String TAG = GattWriteCharacteristicOperation.class.getSimpleName();
    protected final UUID mServiceUUID;
    protected final UUID mCharacteristicUUID;
    /**
     * Holds either the String or the byte[] from the matching constructor; execute picks the
     * setValue overload by runtime type.
     */
    protected final Object mValue;

    public GattWriteCharacteristicOperation(UUID service, UUID characteristic, String value) {
        this.mServiceUUID = service;
        this.mCharacteristicUUID = characteristic;
        this.mValue = value;
    }

    public GattWriteCharacteristicOperation(UUID service, UUID characteristic, byte[] value) {
        this.mServiceUUID = service;
        this.mCharacteristicUUID = characteristic;
        this.mValue = value;
    }

    @Override
    public void execute(BluetoothGatt bluetoothGatt) throws GattOperationException {

        if(bluetoothGatt == null) {
            throw new GattOperationException("Gatt is null!");
        }

        BluetoothGattService gattService = bluetoothGatt.getService(mServiceUUID);
        if(gattService == null) {
            throw new GattOperationException(String.format("Error writing to characteristic %s, can't find service with UUID %s", mCharacteristicUUID.toString(), mServiceUUID.toString()));
        }

        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(mCharacteristicUUID);
        if(characteristic == null) {
            throw new GattOperationException(String.format("Error writing to characteristic %s, can't find characteristic", mCharacteristicUUID.toString()));
        }

        // A value of any other type leaves the characteristic's cached value unchanged before the
        // write request.
        if (mValue instanceof String) {
            characteristic.setValue((String) mValue);
        } else if(mValue instanceof byte[]) {
            characteristic.setValue((byte[]) mValue);
        }
        // A false result is logged and thrown, so the manager skips to the next operation
        // instead of waiting for a write callback.
        if(bluetoothGatt.writeCharacteristic(characteristic)) {
            Log.d(TAG, String.format("Wrote to characteristic %s: %s", mCharacteristicUUID.toString(), mValue instanceof byte[] ? Arrays.toString((byte[]) mValue) : mValue));
        } else {
            Log.e(TAG, String.format("ERROR writting to characteristic %s: %s", mCharacteristicUUID.toString(), mValue instanceof byte[] ? Arrays.toString((byte[]) mValue) : mValue));
            throw new GattOperationException(String.format("Error writing to characteristic %s, write request was not started", mCharacteristicUUID.toString()));
        }

    }
}
