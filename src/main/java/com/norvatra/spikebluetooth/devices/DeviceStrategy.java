/*
 * Per-model device behaviour driven by the connection: onCreate hands in the messenger and GATT
 * manager and returns the strategy, after which connect, notification, laser and info calls act
 * through them.
 */
package com.norvatra.spikebluetooth.devices;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.norvatra.spikebluetooth.gatt.GattOperationManager;

public interface DeviceStrategy {
    DeviceStrategy onCreate(DeviceMessenger deviceMessenger, GattOperationManager gattManager);
    void onConnect();
    void disconnect();
    void onDisconnect();
    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    void startLaser();
    void stopLaser();
    void readDeviceInfo();
}
