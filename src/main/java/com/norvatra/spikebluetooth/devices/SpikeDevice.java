/*
 * Client-side handle for one connected device, identified by address and name. Commands go out as
 * Messages through the service Messenger, and replies come back through handleMessage, which
 * decodes each message type and fans it out to the matching listener list. Device info is cached
 * on arrival, so getDeviceInfo and getSerialNumber return null until the first info message.
 */
package com.norvatra.spikebluetooth.devices;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.norvatra.spikebluetooth.SpikeBluetoothService;
import com.norvatra.spikebluetooth.models.DeviceInfo;
import com.norvatra.spikebluetooth.models.SpikeLaserMeasurement;

import java.util.ArrayList;
import java.util.List;

public class SpikeDevice implements Handler.Callback {

    private static final String TAG = SpikeDevice.class.getSimpleName();

    // Key identifiers
    private final String address;
    private final String name;

    // Communication
    private Messenger serviceMessenger;

    private DeviceInfo deviceInfo;

    /**
     * Plain ArrayLists: a listener must not register or unregister for its own kind while being
     * notified, as the for-each loop would then throw ConcurrentModificationException. Duplicates
     * are allowed and are called once per registration.
     */
    private List<SpikeDevice.DisconnectListener> disconnectListeners;
    private List<SpikeDevice.DistanceListener> distanceListeners;
    private List<SpikeDevice.BatteryListener> batteryListeners;
    private List<SpikeDevice.DeviceInfoListener> deviceInfoListeners;
    private List<SpikeDevice.StatusListener> statusListeners;

    public SpikeDevice(String address, String name, Messenger serviceMessenger) {
        this.address = address;
        this.name = name;

        this.serviceMessenger = serviceMessenger;

        disconnectListeners = new ArrayList<>();
        distanceListeners = new ArrayList<>();
        batteryListeners = new ArrayList<>();
        deviceInfoListeners = new ArrayList<>();
        statusListeners = new ArrayList<>();
    }


    /**
     * Returns false for unknown types so the owning Handler can fall back to its own handling.
     * Payloads are cast without checks, so each type must carry the object its case expects.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;

        switch(msg.what) {
            case SpikeBluetoothService.MSG_DEVICE_INFO_READ:
                onDeviceInfoRead((DeviceInfo) msg.obj);
                break;
            case SpikeBluetoothService.MSG_DISTANCE_CHANGED:
                onDistanceChanged((SpikeLaserMeasurement) msg.obj);
                break;
            case SpikeBluetoothService.MSG_BATTERY_CHANGED:
                // An Integer or Double payload becomes the level, and anything else, including
                // null, gives -1; an Integer 87 becomes 87.0.
                double batteryLevel = -1;
                if (msg.obj instanceof Integer) {
                    batteryLevel = (Integer) msg.obj;
                }
                batteryLevel = msg.obj instanceof Double ? (double) msg.obj : batteryLevel;
                onBatteryLevelChanged(batteryLevel);
                break;
            case SpikeBluetoothService.MSG_STATUS_CHANGED:
                onStatusChanged((SpikeDeviceStatus) msg.obj);
                break;
            case SpikeBluetoothService.MSG_DEVICE_DISCONNECTED:
                Log.d(TAG, "MSG_DEVICE_DISCONNECTED");
                onDisconnect();
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Runs when the service reports the link gone; the listeners stay registered.
     */
    private void onDisconnect() {
        for (SpikeDevice.DisconnectListener listener : disconnectListeners) {
            listener.onSpikeDisconnected();
        }
    }

    /**
     * Spreads the measurement into its three fields; a null payload throws here only when at least
     * one listener is registered.
     */
    private void onDistanceChanged(SpikeLaserMeasurement measurement) {
        for (SpikeDevice.DistanceListener listener : distanceListeners) {
            listener.onSpikeDistanceChanged(measurement.distance,
                    measurement.signal, measurement.status);
        }
    }

    private void onBatteryLevelChanged(double batteryLevel) {
        for (SpikeDevice.BatteryListener listener : batteryListeners) {
            listener.onSpikeBatteryLevelChanged(batteryLevel);
        }
    }

    /**
     * Cached before notifying, so listeners calling getDeviceInfo see the new value.
     */
    private void onDeviceInfoRead(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;

        for (SpikeDevice.DeviceInfoListener listener : deviceInfoListeners) {
            listener.onSpikeDeviceInfoRead(deviceInfo);
        }
    }

    private void onStatusChanged(SpikeDeviceStatus status) {
        for (SpikeDevice.StatusListener listener : statusListeners) {
            listener.onDeviceStatusChanged(status);
        }
    }

    /**
     * Start the laser.
     */
    public void startLaser() {
        Log.d(TAG, "Turning the LASER ON");
        sendMessageToService(SpikeBluetoothService.MSG_START_LASER, null);
    }

    /**
     * Stop the laser.
     */
    public void stopLaser() {
        sendMessageToService(SpikeBluetoothService.MSG_STOP_LASER, null);
    }

    /**
     * Read the device info.
     */
    public void readDeviceInfo() {
        sendMessageToService(SpikeBluetoothService.MSG_READ_DEVICE_INFO, null);
    }

    /**
     * Disconnect from the device.
     */
    public void disconnect() {
        sendMessageToService(SpikeBluetoothService.MSG_DEVICE_DISCONNECT, null);
    }

    /**
     * Sets obj after obtain. A RemoteException is logged and the message is lost, and no error
     * reaches the caller.
     */
    public void sendMessageToService(int messageType, Object object) {
        try {
            Message msg = Message.obtain(null, messageType);
            msg.obj = object;
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            //we are dead
            Log.e(TAG, "Error sending message to service: " + e);
        }
    }

    /**
     * Null until a device-info message has been handled.
     */
    public String getSerialNumber() {
        return deviceInfo != null ? deviceInfo.getSerialNumber() : null;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }


    //----------------------------------
    //  Listeners
    //----------------------------------
    public interface DisconnectListener {
        void onSpikeDisconnected();
    }

    /**
     * Arguments come straight from the decoded measurement: distance, signal value and the
     * four-bit status.
     */
    public interface DistanceListener {
        void onSpikeDistanceChanged(double distance, long signal, int status);
    }

    /**
     * The level is -1 when the payload was neither Integer nor Double.
     */
    public interface BatteryListener {
        void onSpikeBatteryLevelChanged(double batteryLevel);
    }

    public interface DeviceInfoListener {
        void onSpikeDeviceInfoRead(DeviceInfo deviceInfo);
    }

    public interface StatusListener {
        void onDeviceStatusChanged(SpikeDeviceStatus status);
    }

    /**
     * Adds without a duplicate check; unregister removes only one occurrence.
     */
    public void register(DisconnectListener listener) {
        disconnectListeners.add(listener);
    }

    public void unregister(DisconnectListener listener) {
        disconnectListeners.remove(listener);
    }

    public void register(DistanceListener listener) {
        distanceListeners.add(listener);
    }

    public void unregister(DistanceListener listener) {
        distanceListeners.remove(listener);
    }

    public void register(BatteryListener listener) {
        batteryListeners.add(listener);
    }

    public void unregister(BatteryListener listener) {
        batteryListeners.remove(listener);
    }

    public void register(DeviceInfoListener listener) {
        deviceInfoListeners.add(listener);
    }

    public void unregister(DeviceInfoListener listener) {
        deviceInfoListeners.remove(listener);
    }

    public void register(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void unregister(StatusListener listener) {
        statusListeners.remove(listener);
    }

}
