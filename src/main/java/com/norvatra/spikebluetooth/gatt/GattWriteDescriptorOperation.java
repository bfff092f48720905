/*
 * Writes a byte array to one descriptor, found by service, characteristic and descriptor UUID on
 * the connection passed to execute. Each missing link throws a GattOperationException, which
 * dequeue treats as a skipped operation. Otherwise the value is set and the write is requested,
 * with completion arriving through onDescriptorWrite.
 */
package com.norvatra.spikebluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

/**
 * This class allows writting into a characteristic's descriptor.
 *
 */
public class GattWriteDescriptorOperation implements GattOperation {
    private static final String TAG = GattWriteDescriptorOperation.class.getSimpleName();
    protected final byte[] mValue;

    private final UUID mServiceUUID;
    private final UUID mCharacteristicUUID;
    private final UUID mDescriptorUUID;

    public GattWriteDescriptorOperation(BluetoothGatt bluetoothGatt, UUID service, UUID characteristic, UUID descriptor, byte[] value) {
        this.mServiceUUID = service;
        this.mCharacteristicUUID = characteristic;
        this.mDescriptorUUID = descriptor;
        this.mValue = value;
    }

    @Override
    public void execute(BluetoothGatt bluetoothGatt) {

        if(bluetoothGatt == null) {
            throw new GattOperationException("Gatt is null!");
        }

        BluetoothGattService gattService = bluetoothGatt.getService(mServiceUUID);
        if(gattService == null) {
            throw new GattOperationException(String.format("Error setting descriptor for characteristic %s, can't find service with UUID %s", mCharacteristicUUID.toString(), mServiceUUID.toString()));
        }

        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(mCharacteristicUUID);
        if(characteristic == null) {
            throw new GattOperationException(String.format("Error writing to characteristic %s, can't find characteristic", mCharacteristicUUID.toString()));
        }

        // The descriptor is looked up within the characteristic found above, so a descriptor UUID
        // shared by several characteristics resolves to this one.
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(mDescriptorUUID);
        if(descriptor == null) {
            throw new GattOperationException(String.format("Error writing descriptor for characteristic %s, can't find descriptor with UUID %s", mCharacteristicUUID.toString(), mDescriptorUUID.toString()));
        }

        // The value is set on the cached descriptor first, because writeDescriptor sends the
        // descriptor's current value.
        descriptor.setValue(mValue);
        bluetoothGatt.writeDescriptor(descriptor);

        // Logs right after the request, before the device has confirmed the write.
        Log.d(TAG, String.format("Wrote to descriptor %s, %s", mDescriptorUUID, Arrays.toString(mValue)));

    }
}
