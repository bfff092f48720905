/*
 * Shared behaviour for laser devices over Bluetooth LE: subclasses pass their laser service and
 * characteristic UUIDs, onCreate supplies a DeviceMessenger and GattOperationManager, and
 * onConnect subscribes to status, data and battery notifications and starts reading device info.
 * Notifications arrive through onCharacteristicChanged, are decoded from raw bytes and are
 * forwarded to the messenger as typed messages. Laser start and stop become single-byte writes to
 * the mode characteristic, and severe status codes are reported with a debounce and then end the
 * connection.
 */
package com.norvatra.spikebluetooth.devices;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.norvatra.spikebluetooth.SpikeBluetoothService;
import com.norvatra.spikebluetooth.gatt.GattOperationException;
import com.norvatra.spikebluetooth.gatt.GattOperationManager;
import com.norvatra.spikebluetooth.gatt.GattReadOperationCallback;
import com.norvatra.spikebluetooth.models.DeviceInfo;
import com.norvatra.spikebluetooth.models.SpikeLaserMeasurement;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.UUID;

public abstract class LightningDeviceStrategy implements DeviceStrategy {
    public final String TAG = LightningDeviceStrategy.class.getSimpleName();
    /**
     * Debounce window for fault status messages; debouncing is keyed on message type, so all
     * faults share one window.
     */
    protected static final int HARDWARE_EVENT_DELAY_MS = 250;

    // Device UUIDs
    protected final String laserServiceUUID;
    /**
     * String forms are kept for onCharacteristicChanged, which compares them against the text of
     * the incoming UUID.
     */
    protected final String modeCharacteristicUUID;
    protected final String statusCharacteristicUUID;
    protected final String dataCharacteristicUUID;
    /**
     * Standard Bluetooth SIG UUIDs for the Battery and Device Information services and their
     * characteristics, shared by each model.
     */
    public static final String UUID_LIGHTNING_BATTERY_SERVICE =  "0000180F-0000-1000-8000-00805f9b34fb";
    public static final String UUID_LIGHTING_BATTERY_CHARACTERISTIC = "00002A19-0000-1000-8000-00805f9b34fb";
    public static final String UUID_DEVICE_INFO_SERVICE = "0000180A-0000-1000-8000-00805f9b34fb";
    public static final String UUID_DEVICE_INFO_MANUFACTURER_NAME_CHARACTERISTIC = "00002A29-0000-1000-8000-00805f9b34fb";
    public static final String UUID_DEVICE_INFO_FIRMWARE_REVISION_CHARACTERISTIC = "00002A26-0000-1000-8000-00805f9b34fb";
    public static final String UUID_DEVICE_INFO_HARDWARE_REVISION_CHARACTERISTIC = "00002A27-0000-1000-8000-00805f9b34fb";
    public static final String UUID_DEVICE_INFO_SOFTWARE_REVISION_CHARACTERISTIC = "00002A28-0000-1000-8000-00805f9b34fb";
    public static final String UUID_DEVICE_INFO_SERIAL_NUMBER_CHARACTERISTIC = "00002A25-0000-1000-8000-00805f9b34fb";

    //Device UUIDs
    protected final UUID UUIDLaserService;
    protected final UUID UUIDModeCharacteristic;
    protected final UUID UUIDStatusCharacteristic;
    protected final UUID UUIDDataCharacteristic;
    protected final UUID UUIDLightningBatteryService = UUID.fromString(UUID_LIGHTNING_BATTERY_SERVICE);
    protected final UUID UUIDLightningBatteryCharacteristic = UUID.fromString(UUID_LIGHTING_BATTERY_CHARACTERISTIC);
    protected final UUID UUIDDeviceInfoService = UUID.fromString(UUID_DEVICE_INFO_SERVICE);
    protected final UUID UUIDSerialNumberCharacteristic = UUID.fromString(UUID_DEVICE_INFO_SERIAL_NUMBER_CHARACTERISTIC);
    protected final UUID UUIDFirmwareVersionCharacteristic = UUID.fromString(UUID_DEVICE_INFO_FIRMWARE_REVISION_CHARACTERISTIC);
    protected final UUID UUIDHardwareVersionCharacteristic = UUID.fromString(UUID_DEVICE_INFO_HARDWARE_REVISION_CHARACTERISTIC);
    protected final UUID UUIDSoftwareVersionCharacteristic = UUID.fromString(UUID_DEVICE_INFO_SOFTWARE_REVISION_CHARACTERISTIC);

    /**
     * Single-byte mode values; startLaser writes RUN and stopLaser writes SLEEP.
     */
    public static final int MODE_LIGHTNING_DEVICE_RUN =                   1;
    public static final int MODE_LIGHTNING_DEVICE_SLEEP =                 2;
    public static final int MODE_LIGHTNING_DEVICE_OFF =                   3;
    public static final int MODE_LIGHTNING_DEVICE_BOOTLOADER =            0x77;

    public static final int MEASUREMENT_STATUS_OK =                       0;
    public static final int MEASUREMENT_STATUS_INVALID =                  1;
    public static final int MEASUREMENT_STATUS_TOO_NEAR =                 2;
    public static final int MEASUREMENT_STATUS_TOO_FAR =                  3;

    /**
     * Raw values of the first byte of a status notification; onStatusReceived maps some of them to
     * SpikeDeviceStatus.
     */
    public static final int STATUS_OK =                                   0;
    public static final int STATUS_LASER_FAULT =                          1;
    public static final int STATUS_BATTERY_LOW =                          2;
    public static final int STATUS_BATTERY_CHARGING =                     3;
    public static final int STATUS_BATTERY_CHARGED =                      4;
    public static final int STATUS_BATTERY_CHARGING_PAUSED =              5;
    public static final int STATUS_BATTERY_VOLTAGE_FAULT =                6;
    public static final int STATUS_BATTERY_TEMP_FAULT =                   7;

    // Enables debug logging of the strategy.
    public static final boolean LOG_DEBUG = true;

    /**
     * Both stay null until onCreate, so methods that send or write need onCreate to have run
     * first.
     */
    protected GattOperationManager gattManager;
    protected DeviceMessenger deviceMessenger;

    /**
     * Replaced on each readDeviceInfo call and filled in by the read callbacks.
     */
    private DeviceInfo deviceInfo;

    public LightningDeviceStrategy(String laserServiceUUID,
                                   String modeCharacteristicUUID,
                                   String statusCharacteristicUUID,
                                   String dataCharacteristicUUID) {
        // getLogTag is abstract and runs here before subclass fields are set, so overrides must
        // not depend on instance state.
        logDebug("Constructor()");
        this.laserServiceUUID = laserServiceUUID;
        this.modeCharacteristicUUID = modeCharacteristicUUID;
        this.statusCharacteristicUUID = statusCharacteristicUUID;
        this.dataCharacteristicUUID = dataCharacteristicUUID;

        this.UUIDLaserService = UUID.fromString(laserServiceUUID);
        this.UUIDModeCharacteristic = UUID.fromString(modeCharacteristicUUID);
        this.UUIDStatusCharacteristic = UUID.fromString(statusCharacteristicUUID);
        this.UUIDDataCharacteristic = UUID.fromString(dataCharacteristicUUID);
    }

    abstract public String getLogTag();

    /**
     * Stores the collaborators and returns this, so creation and wiring can be chained.
     */
    @Override
    public DeviceStrategy onCreate(DeviceMessenger deviceMessenger, GattOperationManager gattManager) {
        logDebug("onCreate()");

        this.deviceMessenger = deviceMessenger;
        this.gattManager = gattManager;

        return this;
    }

    /**
     * Subscribes to the three notifying characteristics and then queues the device-info reads; it
     * needs onCreate first.
     */
    public void onConnect() {
        logDebug("onConnect()");

        // Register for the data notification
        gattManager.setCharacteristicNotification(UUIDLaserService, UUIDStatusCharacteristic);
        gattManager.setCharacteristicNotification(UUIDLaserService, UUIDDataCharacteristic);
        gattManager.setCharacteristicNotification(UUIDLightningBatteryService, UUIDLightningBatteryCharacteristic);

        // Read the device information
        readDeviceInfo();
    }

    /**
     * Only logs; it writes nothing and leaves the link as it is.
     */
    public void disconnect() {
        logDebug("disconnect()");
    }

    public void onDisconnect() {
        logDebug("onDisconnect()");
        
        deviceMessenger.sendMessageToDevice(3, null);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // UUID.toString yields lowercase hex while the constants are uppercase, hence
        // equalsIgnoreCase in each branch.
        String uuid = characteristic.getUuid().toString();

        if (uuid.equalsIgnoreCase(dataCharacteristicUUID)) {
            logDebug("onCharacteristicChanged() : Data characteristic");
            // Lightning data
            onLaserDistanceReceived(characteristic.getValue());
        } else if (uuid.equalsIgnoreCase(statusCharacteristicUUID)) {
            logDebug("onCharacteristicChanged() : status characteristic");
            onStatusReceived(characteristic.getValue());
        } else if (uuid.equalsIgnoreCase(UUID_LIGHTING_BATTERY_CHARACTERISTIC)) {
            // Compared against the standard Battery Level characteristic, whose service onConnect
            // subscribes to.
            logDebug("onCharacteristicChanged() : battery characteristic");
            onBatteryReceived(characteristic.getValue());
        } else {
            logDebug(String.format(Locale.US, "onCharacteristicChanged() : %s characteristic", characteristic.toString()));
        }

    }

    public void startLaser() {
        logDebug("startLaser()");
        // Set Mode
        setDeviceMode(MODE_LIGHTNING_DEVICE_RUN);
    }

    public void stopLaser() {
        logDebug("stopLaser()");
        // Set Mode
        setDeviceMode(MODE_LIGHTNING_DEVICE_SLEEP);
    }

    @Override
    public void readDeviceInfo() {
        logDebug("readDeviceInfo()");
        // The callbacks below read this field when they fire rather than keeping a copy, so each
        // one fills whichever DeviceInfo the latest call created.
        deviceInfo = new DeviceInfo();

        // The four reads are issued back to back, and each result arrives through its own
        // callback.
        gattManager.readCharacteristic(UUIDDeviceInfoService, UUIDSerialNumberCharacteristic,
                new GattReadOperationCallback<String>() {
            @Override
            public void onRead(String value, GattOperationException error) {
                deviceInfo.setSerialNumber(value);
            }
        });
        gattManager.readCharacteristic(UUIDDeviceInfoService, UUIDFirmwareVersionCharacteristic,
                new GattReadOperationCallback<String>() {
            @Override
            public void onRead(String value, GattOperationException error) {
                deviceInfo.setFirmwareVersion(value);
            }
        });
        gattManager.readCharacteristic(UUIDDeviceInfoService, UUIDHardwareVersionCharacteristic,
                new GattReadOperationCallback<String>() {
            @Override
            public void onRead(String value, GattOperationException error) {
                deviceInfo.setHardwareVersion(value);
            }
        });
        // The software version is read last, so its callback reports the completed info
        gattManager.readCharacteristic(UUIDDeviceInfoService, UUIDSoftwareVersionCharacteristic,
                new GattReadOperationCallback<String>() {
            @Override
            public void onRead(String value, GattOperationException error) {
                deviceInfo.setSoftwareVersion(value);
                onDeviceInfoRead(deviceInfo);
            }
        });
    }
   
    /**
     * Truncates mode to one byte; all four mode constants fit.
     */
    private void setDeviceMode(int mode) {
        logDebug("setDeviceMode(): Setting device mode to " + mode);

        byte arr[] = new byte[1];
        arr[0] = (byte) mode;

        gattManager.writeCharacteristic(UUIDLaserService, UUIDModeCharacteristic, arr);
    }

    // Bluetooth callbacks
    private void onLaserDistanceReceived(byte[] data) {
        logDebug("onLaserDistanceReceived():");

        // getShort reads bytes 0 and 1 and throws on fewer than two bytes; bytes 2 and 3 are then
        // indexed directly, so a data packet needs at least four bytes.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Little-endian: bytes 0x10, 0x27 give 0x2710 = 10000, and dividing by 100 gives 100.0.
        // The short is signed, so distances span -327.68 to 327.67.
        short value = buffer.getShort();

        // Distance from the little-endian short in bytes 0 and 1
        double distance = value / 100.0;
        // Signal: byte 2 plus the upper 4 bits of byte 3; status: lower 4 bits of byte 3
        long signal = (data[2] & 0xFF) + ((data[3] & 0xF0) << 4);
        // Worked example: byte 2 = 0x34 and byte 3 = 0x52 give signal 0x34 + 0x500 = 1332 and
        // status 2; the masks keep both results non-negative.
        int status = data[3] & 0x0f;

        SpikeLaserMeasurement measurement = new SpikeLaserMeasurement(distance, signal, status);
        deviceMessenger.sendMessageToDevice(SpikeBluetoothService.MSG_DISTANCE_CHANGED, measurement);
    }

    private void onBatteryReceived(byte[] data) {
        // Parse unsigned byte
        int level = data[0] & 0xff;

        logDebug("onBatteryReceived() Battery received: " + level);

        // The level is 0 to 255 from the masked byte and is sent as an Integer, which SpikeDevice
        // turns into a double; data must hold at least one byte.
        deviceMessenger.sendMessageToDevice(SpikeBluetoothService.MSG_BATTERY_CHANGED, level);
    }

    /**
     * Only the first byte is read. OK and charging are forwarded at once, low battery and the
     * three faults are debounced and then drop the connection, and any other code, such as charged
     * or charging paused, sends nothing.
     */
    private void onStatusReceived(byte[] data) {
        // parse unsigned byte
        int status = data[0] & 0xff;

        logDebug("onStatusReceived(): Device status received: " + status);

        // convert to enum and return
        switch (status) {
            case STATUS_OK:
                deviceMessenger.sendMessageToDevice(SpikeBluetoothService.MSG_STATUS_CHANGED, SpikeDeviceStatus.STATUS_OK);
                break;
            case STATUS_BATTERY_CHARGING:
                deviceMessenger.sendMessageToDevice(SpikeBluetoothService.MSG_STATUS_CHANGED, SpikeDeviceStatus.STATUS_BATTERY_CHARGING);
                break;
            case STATUS_BATTERY_LOW:
                // The debounce covers MSG_STATUS_CHANGED as a whole, so a second fault within 250
                // ms of the first is not reported, while the disconnect below still runs.
                deviceMessenger.sendMessageToDeviceWithDebounce(SpikeBluetoothService.MSG_STATUS_CHANGED, SpikeDeviceStatus.STATUS_BATTERY_LOW, HARDWARE_EVENT_DELAY_MS);
                gattManager.disconnectImmediately();
                break;
            case STATUS_BATTERY_VOLTAGE_FAULT:
                deviceMessenger.sendMessageToDeviceWithDebounce(SpikeBluetoothService.MSG_STATUS_CHANGED, SpikeDeviceStatus.STATUS_BATTERY_VOLTAGE_FAULT, HARDWARE_EVENT_DELAY_MS);
                gattManager.disconnectImmediately();
                break;
            case STATUS_BATTERY_TEMP_FAULT:
                deviceMessenger.sendMessageToDeviceWithDebounce(SpikeBluetoothService.MSG_STATUS_CHANGED, SpikeDeviceStatus.STATUS_BATTERY_TEMP_FAULT, HARDWARE_EVENT_DELAY_MS);
                gattManager.disconnectImmediately();
                break;
            case STATUS_LASER_FAULT:
                deviceMessenger.sendMessageToDeviceWithDebounce(SpikeBluetoothService.MSG_STATUS_CHANGED, SpikeDeviceStatus.STATUS_LASER_FAULT, HARDWARE_EVENT_DELAY_MS);
                gattManager.disconnectImmediately();
                break;
        }
    }

    /**
     * Receives the DeviceInfo instance that readDeviceInfo created and passes it to the messenger
     * as the payload.
     */
    private void onDeviceInfoRead(DeviceInfo deviceInfo) {
        logDebug("onDeviceInfoRead()");

        deviceMessenger.sendMessageToDevice(SpikeBluetoothService.MSG_DEVICE_INFO_READ, deviceInfo);
    }

    private void logDebug(String message) {
        if (LOG_DEBUG) {
            Log.d(getLogTag(), message);
        }
    }


}
