/*
 * Opens a fresh GATT connection to one device by MAC address, after shutting down any connection
 * passed in. The manager queues this operation and passes itself as the callback object. The new
 * connection's state changes therefore reach the manager, which adopts the returned connection
 * from that callback rather than from this method.
 */
package com.norvatra.spikebluetooth.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.lang.reflect.Method;

public class GattConnectionOperation implements GattOperation {
    public static final String TAG = GattConnectionOperation.class.getSimpleName();

    private final Context mContext;
    private final String mDeviceMacAddress;
    private final BluetoothGattCallback mCallbacks;

    public GattConnectionOperation(Context context, String deviceMacAddress, BluetoothGattCallback mCallbacks) {
        this.mContext = context;
        this.mDeviceMacAddress = deviceMacAddress;
        this.mCallbacks = mCallbacks;
    }

    @Override
    public void execute(BluetoothGatt bluetoothGatt) throws GattOperationException {
        // The previous connection is disconnected and closed before a new one is requested.
        if(bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }

        if(mDeviceMacAddress == null) {
            throw new GattOperationException(TAG + ": Couldn't connect GATT, address unspecified");
        }

        BluetoothManager bluetoothManager=
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        if(bluetoothAdapter == null) {
            throw new GattOperationException(TAG + ": Couldn't initialise BluetoothAdapter");
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mDeviceMacAddress);

        if(device == null) {
            throw new GattOperationException(TAG + ": Connection failed, couldn't find remote device");
        }


        // Any failure in finding or invoking the four-argument overload, such as its absence on
        // the running platform, falls back to the three-argument connectGatt. Both calls pass
        // autoConnect false, which asks for a direct connection.
        try {
            // Prefer the connectGatt overload taking a transport, looked up reflectively
            Class<?> cls = Class.forName("android.bluetooth.BluetoothDevice");
            Class<?>[] paramTypes = {Context.class, boolean.class, BluetoothGattCallback.class, Integer.TYPE};
            Method m = cls.getMethod("connectGatt", paramTypes);

            Object invoked = m.invoke(device, mContext, false, mCallbacks, BluetoothDevice.TRANSPORT_LE);
            // The new connection is held only in this local variable; the manager sees it through
            // its connection state callback.
            bluetoothGatt = (BluetoothGatt) invoked;
        } catch (Exception e) {
            bluetoothGatt = device.connectGatt(mContext, false, mCallbacks);
        }

        if(bluetoothGatt == null) {
            throw new GattOperationException(TAG + ": Could not connect to device: " + mDeviceMacAddress);
        }
    }
}
