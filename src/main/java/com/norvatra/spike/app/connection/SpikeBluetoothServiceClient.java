/*
 * Connects the app to a Spike device through the base Bluetooth service client and turns the
 * device's callbacks into event-bus events. Connections start from connectDevice or, on
 * registration, from autoConnectToLastSpikeDevice. onDeviceConnected stores the device and
 * subscribes to its battery, distance, status and info callbacks, and onDeviceDisconnected removes
 * those subscriptions again. connectedDevice is the shared state most methods check before
 * touching the device, and startLaserWhenConnected holds a laser start that was requested before
 * any device connected.
 */
package com.norvatra.spike.app.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.captures.SpikeBatteryLevel;
import com.norvatra.spike.app.connection.events.DeviceBatteryLevelChangedEvent;
import com.norvatra.spike.app.connection.events.DeviceConnectionStateChangedEvent;
import com.norvatra.spike.app.connection.events.DeviceLaserDistanceChangedEvent;
import com.norvatra.spike.app.connection.events.SpikeBluetoothStatus8Event;
import com.norvatra.spike.app.connection.events.SpikeDeviceInfoChangeEvent;
import com.norvatra.spike.app.connection.events.SpikeDeviceInfoReadRequest;
import com.norvatra.spike.app.connection.events.SpikeDeviceStatusChangeEvent;
import com.norvatra.spike.app.preferences.PreferencesHelper;
import com.norvatra.spike.app.utils.JNIHelper;
import com.norvatra.spikebluetooth.SpikeBluetoothService;
import com.norvatra.spikebluetooth.client.SpikeBluetoothServiceListener;
import com.norvatra.spikebluetooth.devices.SpikeDevice;
import com.norvatra.spikebluetooth.devices.SpikeDeviceStatus;
import com.norvatra.spikebluetooth.devices.SpikeDeviceType;
import com.norvatra.spikebluetooth.scanning.SpikeScanManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Extends the library client and implements its listener interfaces itself, so one object both
 * drives the service and receives every device callback.
 */
public class SpikeBluetoothServiceClient extends com.norvatra.spikebluetooth.client.SpikeBluetoothServiceClient implements SpikeBluetoothServiceListener, SpikeDevice.BatteryListener, SpikeDevice.StatusListener, SpikeDevice.DistanceListener, SpikeDevice.DeviceInfoListener, IIkeDeviceManager {
    private static final String TAG = SpikeBluetoothServiceClient.class.getSimpleName();

    /**
     * startDetection sets this when no device is connected. onDeviceConnected starts the laser and
     * clears it, and stopDetection clears it so a pending start is dropped.
     */
    private boolean startLaserWhenConnected = false;

    /**
     * Latest percentage from onSpikeBatteryLevelChanged, which getDeviceBatteryLevel sorts into
     * levels.
     */
    private double lastBatteryLevel;
    /**
     * Null when the system has no Bluetooth adapter; connectDevice checks for that, and
     * getScanManager passes the null on to its caller.
     */
    private SpikeScanManager scanManager;

    private SpikeDevice connectedDevice;
    // The address asked for last, so a failed connection can name the device it was meant for.
    private String connectingAddress;
    private IEventBus bus;

    /**
     * Subscribes to the bus so onEventMainThread receives SpikeDeviceInfoReadRequest events, and
     * registers with the base client for service callbacks before setting up scanning.
     */
    public SpikeBluetoothServiceClient(Context context, IEventBus bus) {
        super(context);

        Log.d(TAG, "SpikeBluetoothServiceClient: ");

        this.bus=bus;

        this.bus.register(this);

        super.registerListener(this);
        this.initScanManager();
    }

    private void initScanManager() {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter != null) {
            this.scanManager = new SpikeScanManager(bluetoothAdapter);
        }
    }

    public SpikeScanManager getScanManager(){
        return this.scanManager;
    }

    @Override
    public void connectDevice(String address) {
        // Scanning is stopped before the connection attempt starts.
        if (this.scanManager != null) this.scanManager.stopScanning();
        this.connectingAddress = address;
        super.connectDevice(address);
    }

    @Override
    public void onDeviceConnected(SpikeDevice device) {
        Log.d(TAG, "onDeviceConnected: " + (device != null ? device.getAddress() : "null"));

        if(this.bus!=null) {
            this.bus.post(new DeviceConnectionStateChangedEvent(DeviceConnectionStateChangedEvent.ConnectionState.CONNECTED, device.getAddress()));
        }
        this.connectedDevice = device;
        // Each cast picks the register overload for one listener type; this object implements all
        // four, so an uncast call would be ambiguous.
        this.connectedDevice.register((SpikeDevice.BatteryListener) this);
        this.connectedDevice.register((SpikeDevice.DistanceListener) this);
        this.connectedDevice.register((SpikeDevice.StatusListener) this);
        this.connectedDevice.register((SpikeDevice.DeviceInfoListener) this);

        // Saved so autoConnectToLastSpikeDevice reconnects to this device on the next
        // registration.
        PreferencesHelper.setLastUsedDeviceAddress(device.getAddress());

        // Pushes the stored skip distance to the service on every new connection.
        this.setLaserSkipDistance(PreferencesHelper.laserSkipDistance());

        if (this.startLaserWhenConnected) {
            Log.d(TAG, "Starting LASER after connection");
            this.connectedDevice.startLaser();
            this.startLaserWhenConnected = false;
        }
    }

    @Override
    public void onDeviceDisconnecting(SpikeDevice spikeDevice) {
        Log.d(TAG, "onDeviceDisconnecting(" + (spikeDevice != null ? spikeDevice.getAddress() : "null") + ")");
    }

    @Override
    public void onDeviceDisconnected(SpikeDevice device) {
        Log.d(TAG, "onDeviceDisconnected: " + (device != null ? device.getAddress() : "null"));

        // If the attempt failed before any device connected, connectedDevice is null, so the
        // address recorded by connectDevice or autoConnectToLastSpikeDevice names the device in
        // the event instead.
        String address = this.connectedDevice != null ? this.connectedDevice.getAddress() : this.connectingAddress;
        if(this.bus!=null) this.bus.post(new DeviceConnectionStateChangedEvent(DeviceConnectionStateChangedEvent.ConnectionState.DISCONNECTED, address));
        if(this.connectedDevice != null) {
            this.connectedDevice.unregister((SpikeDevice.BatteryListener) this);
            this.connectedDevice.unregister((SpikeDevice.DistanceListener) this);
            this.connectedDevice.unregister((SpikeDevice.StatusListener) this);
            this.connectedDevice.unregister((SpikeDevice.DeviceInfoListener) this);
            // Cleared so the getters return null and startDetection defers until the next
            // connection.
            this.connectedDevice = null;
        }
    }

    @Override
    public void onRegistering() {
        Log.w(TAG, "onRegistering() UNIMPLEMENTED");
    }

    @Override
    public void onRegister() {
        this.autoConnectToLastSpikeDevice();
    }

    @Override
    public void onUnRegistering() {
        Log.w(TAG, "onUnRegistering() UNIMPLEMENTED");
    }

    @Override
    public void onUnRegister() {
        Log.d(TAG, "onUnRegister() event");
    }

    @Override
    public void onDeviceConnecting(String address) {
        Log.d(TAG, "onDeviceConnecting("+address+")");

    }

    @Override
    public void onDeviceConnectionError(SpikeDevice device) {
        Log.e(TAG, "onDeviceConnectionError()");
    }

    @Override
    public void onDeviceErrorUnknown(int error) {
        Log.e(TAG, "onDeviceErrorUnknown() error: "+ error);
        // For error code 8, the saved address is cleared so later registrations do not try it
        // again. The event is sticky, so subscribers that register afterwards still see it.
        if (8 == error) {
            PreferencesHelper.setLastUsedDeviceAddress(null);
            if (this.bus!=null) this.bus.postSticky(new SpikeBluetoothStatus8Event());
        }
    }

    @Override
    public void onSpikeBatteryLevelChanged(double percentage) {
        this.lastBatteryLevel = percentage;
        // The event carries no value; subscribers read the level through getDeviceBatteryLevel.
        if (this.bus !=null) this.bus.post(new DeviceBatteryLevelChangedEvent());
    }

    @Override
    public void onSpikeDistanceChanged(double distance, long crossCount, int error) {

        Log.d(TAG, "onSpikeDistanceChanged: distance: " + distance + " signal: " + crossCount + " status: " + error);

        if(this.bus != null) {
            this.bus.post(new DeviceLaserDistanceChangedEvent(distance, crossCount, error));
        }

        // Each reading also goes to the native helper, whether or not a bus is set.
        JNIHelper.getInstance().updateLaserData(distance);
    }

    @Override
    public void onDeviceStatusChanged(SpikeDeviceStatus status) {
        Log.d(TAG, "onDeviceStatusChanged: status: " + status);

        if (this.bus != null){
            // Sticky, so a subscriber that registers later still gets the latest status together
            // with a copy of the connected device's info.
            this.bus.postSticky(new SpikeDeviceStatusChangeEvent(
                    status,
                    new DeviceInfo(this.connectedDevice.getDeviceInfo())
            ));
        }
    }

    @Override
    public void onSpikeDeviceInfoRead(com.norvatra.spikebluetooth.models.DeviceInfo deviceInfo) {
        Log.d(TAG, "onSpikeDeviceInfoRead: deviceInfo: " + deviceInfo);

        // The serial number is stored before the event is posted, so it is kept even when there is
        // no bus.
        PreferencesHelper.setLastConnectedDeviceId(deviceInfo.getSerialNumber());
        if(this.bus != null)  {
            this.bus.post(new SpikeDeviceInfoChangeEvent(
                    new DeviceInfo(deviceInfo))
            );
        }
    }

    @Override
    public SpikeBatteryLevel getDeviceBatteryLevel() {
        // Sorts the percentage into levels using lower bounds of 87, 62, 37 and 5. For example, 70
        // fails the 87 test and passes 62, giving three quarters, while 4.9 falls through to none.
        // A value of -1 counts as full.
        if (lastBatteryLevel == -1) return SpikeBatteryLevel.SpikeBatteryLevelFull;
        else if (lastBatteryLevel >= 87) return SpikeBatteryLevel.SpikeBatteryLevelFull;
        else if (lastBatteryLevel >= 62) return SpikeBatteryLevel.SpikeBatteryLevelThreeQuarters;
        else if (lastBatteryLevel >= 37) return SpikeBatteryLevel.SpikeBatteryLevelHalf;
        else if (lastBatteryLevel >= 5)  return SpikeBatteryLevel.SpikeBatteryLevelQuarter;
        else return SpikeBatteryLevel.SpikeBatteryLevelNone;
    }

    /**
     * Bus handler for info requests. If info is already held, it posts it again; otherwise it asks
     * the device to read it, and the answer arrives in onSpikeDeviceInfoRead, which posts the same
     * event. Without a connected device the request is ignored.
     */
    public void onEventMainThread(SpikeDeviceInfoReadRequest request) {
        Log.d(TAG, "onEventMainThread: request: " +request);

        if (this.connectedDevice != null) {
            if (this.bus != null && this.connectedDevice.getDeviceInfo() != null) {
                this.bus.post(new SpikeDeviceInfoChangeEvent(new DeviceInfo(this.connectedDevice.getDeviceInfo())));
            } else {
                this.connectedDevice.readDeviceInfo();
            }
        }
    }


    public void setLaserSkipDistance(final int skipDistance) {
        Log.d(TAG, "setLaserSkipDistance: skipDistance: " + skipDistance);
        // Goes through the base client's service messaging rather than to connectedDevice, so no
        // connection check is made here.
        super.sendMessageToService(SpikeBluetoothService.MSG_SET_SKIP_DISTANCE, skipDistance);
    }

    public void autoConnectToLastSpikeDevice() {
        Log.d(TAG, "autoConnectToLastSpikeDevice: ");
        String lastDeviceAddress = PreferencesHelper.getLastUsedDeviceAddress();
        if (null != lastDeviceAddress) {
            // Recorded so that a disconnect before the connection completes still reports this
            // address.
            this.connectingAddress = lastDeviceAddress;
            // Calls the base connectDevice directly, so unlike connectDevice above, scanning is
            // not stopped.
            super.connectDevice(lastDeviceAddress);
        }
    }

    @Override
    public String getDeviceSerialNumber() {
        Log.d(TAG, "getDeviceSerialNumber: ");
        if(this.connectedDevice != null) return this.connectedDevice.getSerialNumber();
        return null;
    }

    @Override
    public String getDeviceName() {
        Log.d(TAG, "getDeviceName: ");
        if(this.connectedDevice != null) return this.connectedDevice.getName();
        return null;
    }

    public String getDeviceAddress(){
        Log.d(TAG, "getDeviceAddress: ");
        if(this.connectedDevice != null) return this.connectedDevice.getAddress();
        return null;
    }

    @Override
    public void startDetection() {
        Log.d(TAG, "startDetection: ");

        if (this.connectedDevice != null) {
            this.connectedDevice.startLaser();
        } else {
            // With no device yet, the start is remembered and carried out in onDeviceConnected.
            this.startLaserWhenConnected = true;
        }
    }

    @Override
    public void stopDetection() {
        Log.d(TAG, "stopDetection: ");
        // Clearing the flag first cancels a start that is still waiting for a connection.
        this.startLaserWhenConnected = false;
        if (this.connectedDevice != null) {
            this.connectedDevice.stopLaser();
        }
    }

    @Override
    public void setSkipDistance(final int skipDistance) {
        this.setLaserSkipDistance(skipDistance);
    }


    /**
     * Maps names to device types regardless of case, keeping input order; an empty array gives an
     * empty result.
     */
    public static com.norvatra.spikebluetooth.devices.SpikeDeviceType[] deviceTypesFromTypeNames(String[] typeNames) {
        List<SpikeDeviceType> deviceTypes = new ArrayList<>();

        for (String typeName : typeNames) {
            // Locale.ROOT keeps upper-casing independent of the user's locale, so names containing
            // 'i' map the same way under a Turkish locale.
            deviceTypes.add(com.norvatra.spikebluetooth.devices.SpikeDeviceType.valueOf(typeName.toUpperCase(Locale.ROOT)));
        }

        return deviceTypes.toArray(new com.norvatra.spikebluetooth.devices.SpikeDeviceType[0]);
    }
}
