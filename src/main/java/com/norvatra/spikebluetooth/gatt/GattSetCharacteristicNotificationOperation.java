/*
 * Turns on notifications for one characteristic in two steps: it enables them locally on the
 * connection, then writes the enable value to the characteristic's client configuration
 * descriptor. Lookup failures throw, so the manager skips to the next operation. After a
 * successful write request, the manager moves on when onDescriptorWrite arrives, and changed
 * values then reach it through onCharacteristicChanged.
 */
package com.norvatra.spikebluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * This class permits registering for notifications on a given characteristic.
 */
public class GattSetCharacteristicNotificationOperation implements GattOperation {
    private static final String TAG = "GattSetCharacteristicNotificationOperation";
    public static final String UUID_CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    private final UUID mServiceUUID;
    private final UUID mCharacteristicUUID;

    public GattSetCharacteristicNotificationOperation(UUID service, UUID characteristic) {
        mServiceUUID = service;
        mCharacteristicUUID = characteristic;
    }

    @Override
    public void execute(BluetoothGatt bluetoothGatt) throws GattOperationException {

        if(bluetoothGatt == null) {
            throw new GattOperationException("Gatt is null!");
        }
        BluetoothGattService gattService = bluetoothGatt.getService(mServiceUUID);
        if(gattService == null) {
            throw new GattOperationException(String.format("Error setting notification for characteristic %s, can't find service with UUID %s", mCharacteristicUUID.toString(), mServiceUUID.toString()));
        }

        final BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(mCharacteristicUUID);
        if(characteristic == null) {
            throw new GattOperationException(String.format("Error setting notification for characteristic %s", mCharacteristicUUID.toString()));
        }
        // Local enabling only routes incoming notifications to the callback; the descriptor write
        // below is what asks the device to send them.
        bluetoothGatt.setCharacteristicNotification(characteristic, true);

        //Delay a bit before writing descriptor
        try {
            // Sleeps 100 ms on whichever thread runs dequeue. An interrupt during the wait becomes
            // a GattOperationException, so the descriptor is not written.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new GattOperationException("Error setting notification for characteristic");
        }
        // registered has to watch update changes by writting into its descriptor
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(UUID_CLIENT_CHARACTERISTIC_CONFIG));
        // A characteristic without the config descriptor fails after local enabling has already
        // taken effect.
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!bluetoothGatt.writeDescriptor(descriptor)) {
                throw new GattOperationException(String.format("Error setting notification for characteristic %s, descriptor write could not be started", mCharacteristicUUID));
            }
        } else {
            throw new GattOperationException(String.format("Error setting notification for characteristic %s, config descriptor not found", mCharacteristicUUID));
        }
    }
}
