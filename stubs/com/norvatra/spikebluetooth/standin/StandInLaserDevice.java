/*
 * Stand-in for the laser rangefinder hardware (Spike V1, Popeye, Kahu), which cannot be had here.
 * It lives on Robolectric's Bluetooth shadows: while switched on it advertises its laser service
 * to running LE scans, and it answers a GATT connection with the services and characteristics of
 * its model, speaking the protocol the library's strategies expect (see README, "Stand-ins"):
 * Popeye/Kahu binary mode, data, status, skip distance, battery 0x180F and device information
 * 0x180A; Spike V1 ASCII sentences over its UART service. Notifications go out only for
 * characteristics whose client configuration descriptor was written, and the laser streams only
 * while it was started. Callbacks reach the app on the main looper, as a real stack delivers them
 * off the caller's stack, and none arrive after the app closed the connection.
 */
package com.norvatra.spikebluetooth.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class StandInLaserDevice {
    private static final String TAG = StandInLaserDevice.class.getSimpleName();

    public enum Model {
        SPIKE("38EC78D6-0000-4C20-A219-0FC9BAFC1AFF"),
        POPEYE("45500000-4442-5364-744C-535047656B69"),
        KAHU("75680000-614B-2E64-744C-535047656B69");

        final UUID service;

        Model(String service) {
            this.service = UUID.fromString(service);
        }

        /** Characteristic n of the model's own service: same UUID with the 16-bit index n. */
        UUID characteristic(int n) {
            return new UUID(service.getMostSignificantBits() + ((long) n << (this == SPIKE ? 16 : 32)),
                    service.getLeastSignificantBits());
        }
    }

    /** Status codes of the Popeye/Kahu status characteristic. */
    public static final int STATUS_OK = 0;
    public static final int STATUS_LASER_FAULT = 1;

    /** Measurement status in the data notification: 0 valid, 3 out of range. */
    public static final int MEASUREMENT_OK = 0;
    public static final int MEASUREMENT_TOO_FAR = 3;

    private static final int MODE_RUN = 1;
    private static final int MODE_SLEEP = 2;

    private static final long ADVERTISING_INTERVAL_MS = 1000;
    private static final long MEASUREMENT_INTERVAL_MS = 200;
    private static final double MAX_RANGE_M = 200.0;

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL_NUMBER = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");
    private static final UUID FIRMWARE_REVISION = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");
    private static final UUID HARDWARE_REVISION = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb");
    private static final UUID SOFTWARE_REVISION = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");
    private static final UUID MANUFACTURER_NAME = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb");

    private final Model mModel;
    private final BluetoothAdapter mAdapter;
    private final BluetoothDevice mDevice;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private String mSerialNumber = "SN0001";
    private String mFirmwareVersion = "1.0.0";
    private String mHardwareVersion = "B";
    private String mSoftwareVersion = "1.0";
    private int mRssi = -55;
    private int mBatteryPercent = 90;
    private int mStatus = STATUS_OK;
    private double mDistance = 0;

    private boolean mPoweredOn;
    private boolean mLaserOn;
    private int mSkipDistance;
    private final StringBuilder mReceived = new StringBuilder();

    /** The connection of the current link, with its characteristics. */
    private BluetoothGatt mGatt;
    private Link mLink;
    private boolean mConnected;
    private final Set<UUID> mSubscribed = new HashSet<>();

    public StandInLaserDevice(Context context, Model model, String address, String name) {
        mModel = model;
        mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        mDevice = mAdapter.getRemoteDevice(address);
        shadowOf(mDevice).setName(name);
        shadowOf(mDevice).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    // ---------------------------------------------------------------------------------------
    // The hardware's buttons and surroundings
    // ---------------------------------------------------------------------------------------

    /** Switches the device on: it advertises until a connection is made. */
    public void powerOn() {
        if (!mPoweredOn) {
            mPoweredOn = true;
            mHandler.post(mAdvertising);
        }
    }

    /** Switches the device off: advertising stops and an open link drops. */
    public void powerOff() {
        mPoweredOn = false;
        mLaserOn = false;
        mHandler.removeCallbacks(mAdvertising);
        mHandler.removeCallbacks(mMeasuring);
        if (isLinkUp()) {
            // The phone notices only when the link supervision times out (GATT status 8).
            mConnected = false;
            // The drop reaches the app on the next turn of the main looper, whereas a real phone
            // reports it only once the link supervision timeout has run out.
            mLink.deliverConnectionState(8, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /** Puts a target in front of the laser; while the laser runs it streams this distance. */
    public void aimAt(double metres) {
        mDistance = metres;
        if (mLaserOn) {
            mHandler.removeCallbacks(mMeasuring);
            mHandler.post(mMeasuring);
        }
    }

    /** The battery reaches a new level, which the device reports. */
    public void setBatteryLevel(int percent) {
        mBatteryPercent = percent;
        if (mModel == Model.SPIKE) {
            sendSentence(String.format(Locale.US, "B,0,%.2f", 3.2 + percent / 100.0));
        } else {
            BluetoothGattCharacteristic level = characteristic(BATTERY_SERVICE, BATTERY_LEVEL);
            if (level != null) {
                level.setValue(new byte[]{(byte) percent});
                notifyChanged(level);
            }
        }
    }

    /** The device's status changes (a Popeye/Kahu status code), which the device reports. */
    public void reportStatus(int status) {
        mStatus = status;
        BluetoothGattCharacteristic statusCharacteristic = characteristic(mModel.service, mModel.characteristic(3));
        if (mModel != Model.SPIKE && statusCharacteristic != null) {
            statusCharacteristic.setValue(new byte[]{(byte) status});
            notifyChanged(statusCharacteristic);
        }
    }

    public void setDeviceInfo(String serialNumber, String firmwareVersion, String hardwareVersion,
                              String softwareVersion) {
        mSerialNumber = serialNumber;
        mFirmwareVersion = firmwareVersion;
        mHardwareVersion = hardwareVersion;
        mSoftwareVersion = softwareVersion;
    }

    public void setRssi(int rssi) {
        mRssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    public boolean isLaserOn() {
        return mLaserOn;
    }

    public boolean isConnected() {
        return isLinkUp();
    }

    /** The last skip distance a Kahu was given. */
    public int getSkipDistance() {
        return mSkipDistance;
    }

    // ---------------------------------------------------------------------------------------
    // Advertising
    // ---------------------------------------------------------------------------------------

    private final Runnable mAdvertising = new Runnable() {
        @Override
        public void run() {
            if (!mPoweredOn) {
                return;
            }
            if (!isLinkUp()) {
                advertise();
            }
            mHandler.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    private void advertise() {
        byte[] advertisement = advertisingData();
        ScanResult result = new ScanResult(mDevice, ScanRecord.parseFromBytes(advertisement), mRssi,
                SystemClock.elapsedRealtimeNanos());
        if (mAdapter.getBluetoothLeScanner() != null) {
            ShadowBluetoothLeScanner scanner = shadowOf(mAdapter.getBluetoothLeScanner());
            for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
                if (scan.scanCallback() != null && matches(scan.scanFilters(), result)) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(mAdapter).getLeScanCallbacks())) {
            callback.onLeScan(mDevice, mRssi, advertisement);
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /** Flags, the complete list of 128-bit service UUIDs (the laser service) and the name. */
    private byte[] advertisingData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(mModel.service.getLeastSignificantBits());
        uuid.putLong(mModel.service.getMostSignificantBits());
        out.write(17);
        out.write(0x07);
        out.write(uuid.array(), 0, 16);
        byte[] name = mDevice.getName().getBytes(StandardCharsets.US_ASCII);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // The GATT server
    // ---------------------------------------------------------------------------------------

    private void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        final Link link = new Link(gatt, shadowGatt.getGattCallback());
        shadowGatt.setGattCallback(link);
        if (!mPoweredOn) {
            // Nothing answers: the stack gives up with its generic error.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    link.deliverConnectionState(133, BluetoothProfile.STATE_DISCONNECTED);
                }
            }, 1000);
            return;
        }
        for (BluetoothGattService service : buildServices()) {
            shadowGatt.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadowGatt.allowCharacteristicNotification(characteristic);
                }
            }
        }
        mGatt = gatt;
        mLink = link;
        mConnected = false;
        mSubscribed.clear();
        mLaserOn = false;
        mReceived.setLength(0);
        final String address = mDevice.getAddress();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLink == link && !shadowOf(link.mLinkGatt).isClosed()) {
                    mConnected = true;
                    shadowOf(link.mLinkGatt).notifyConnection(address);
                }
            }
        });
    }

    private List<BluetoothGattService> buildServices() {
        List<BluetoothGattService> services = new ArrayList<>();
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        BluetoothGattService laser = new BluetoothGattService(mModel.service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        if (mModel == Model.SPIKE) {
            laser.addCharacteristic(characteristic(mModel.characteristic(1), write, null));
            laser.addCharacteristic(characteristic(mModel.characteristic(2), notify, null));
            laser.addCharacteristic(characteristic(mModel.characteristic(3), write, null));
            services.add(laser);
            return services;
        }
        laser.addCharacteristic(characteristic(mModel.characteristic(1), write, new byte[]{MODE_SLEEP}));
        laser.addCharacteristic(characteristic(mModel.characteristic(2), notify, null));
        laser.addCharacteristic(characteristic(mModel.characteristic(3), notify | read, new byte[]{(byte) mStatus}));
        if (mModel == Model.KAHU) {
            laser.addCharacteristic(characteristic(mModel.characteristic(4), write, new byte[]{0}));
        }
        services.add(laser);

        BluetoothGattService battery = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        battery.addCharacteristic(characteristic(BATTERY_LEVEL, notify | read, new byte[]{(byte) mBatteryPercent}));
        services.add(battery);

        BluetoothGattService info = new BluetoothGattService(DEVICE_INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(characteristic(SERIAL_NUMBER, read, ascii(mSerialNumber)));
        info.addCharacteristic(characteristic(FIRMWARE_REVISION, read, ascii(mFirmwareVersion)));
        info.addCharacteristic(characteristic(HARDWARE_REVISION, read, ascii(mHardwareVersion)));
        info.addCharacteristic(characteristic(SOFTWARE_REVISION, read, ascii(mSoftwareVersion)));
        info.addCharacteristic(characteristic(MANUFACTURER_NAME, read, ascii("Stand-in")));
        services.add(info);
        return services;
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        if (value != null) {
            characteristic.setValue(value);
        }
        return characteristic;
    }

    private static byte[] ascii(String value) {
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.US_ASCII);
    }

    private BluetoothGattCharacteristic characteristic(UUID service, UUID uuid) {
        if (!isLinkUp() || mGatt.getService(service) == null) {
            return null;
        }
        return mGatt.getService(service).getCharacteristic(uuid);
    }

    private boolean isLinkUp() {
        return mGatt != null && mConnected && !shadowOf(mGatt).isClosed();
    }

    /** Sends a notification if the link is up and the app subscribed to the characteristic. */
    private void notifyChanged(BluetoothGattCharacteristic characteristic) {
        if (isLinkUp() && mSubscribed.contains(characteristic.getUuid())) {
            final byte[] value = characteristic.getValue().clone();
            mLink.deliverChanged(characteristic, value);
        }
    }

    /** What the device does with a value the app wrote. */
    private void onWritten(BluetoothGattCharacteristic characteristic, byte[] value) {
        UUID uuid = characteristic.getUuid();
        if (value == null || value.length == 0) {
            return;
        }
        if (mModel == Model.SPIKE) {
            if (uuid.equals(mModel.characteristic(1))) {
                onUartReceived(new String(value, StandardCharsets.US_ASCII));
            }
        } else if (uuid.equals(mModel.characteristic(1))) {
            setLaser(value[0] == MODE_RUN);
        } else if (mModel == Model.KAHU && uuid.equals(mModel.characteristic(4))) {
            mSkipDistance = value[0] & 0xFF;
        }
    }

    private void onSubscribed(BluetoothGattDescriptor descriptor) {
        UUID uuid = descriptor.getCharacteristic().getUuid();
        if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            mSubscribed.add(uuid);
            if (mModel == Model.SPIKE) {
                // Spike V1 introduces itself once its transmit line is listened to.
                sendSentence("SNR," + mSerialNumber);
            }
        } else {
            mSubscribed.remove(uuid);
        }
    }

    private void setLaser(boolean on) {
        mLaserOn = on;
        mHandler.removeCallbacks(mMeasuring);
        if (on) {
            mHandler.post(mMeasuring);
        }
    }

    private final Runnable mMeasuring = new Runnable() {
        @Override
        public void run() {
            if (!mLaserOn || !isLinkUp()) {
                return;
            }
            sendMeasurement();
            mHandler.postDelayed(this, MEASUREMENT_INTERVAL_MS);
        }
    };

    private void sendMeasurement() {
        boolean inRange = mDistance > 0 && mDistance <= MAX_RANGE_M;
        if (mModel == Model.SPIKE) {
            sendSentence(String.format(Locale.US, "L,%d,%.3f", inRange ? 0 : 1, inRange ? mDistance : 0.0));
            return;
        }
        BluetoothGattCharacteristic data = characteristic(mModel.service, mModel.characteristic(2));
        if (data == null) {
            return;
        }
        int centimetres = inRange ? (int) Math.round(mDistance * 100) : 0;
        int signal = inRange ? Math.max(1, 4000 - (int) (mDistance * 15)) : 0;
        int status = inRange ? MEASUREMENT_OK : MEASUREMENT_TOO_FAR;
        data.setValue(new byte[]{
                (byte) centimetres, (byte) (centimetres >> 8),
                (byte) signal, (byte) (((signal >> 4) & 0xF0) | status)});
        notifyChanged(data);
    }

    // ---------------------------------------------------------------------------------------
    // Spike V1 UART: '$' asks for command mode, answered by '?'; then "<sentence>*<xor>\r\n"
    // ---------------------------------------------------------------------------------------

    private void onUartReceived(String text) {
        for (char c : text.toCharArray()) {
            if (c == '$' && mReceived.length() == 0) {
                sendUart("?");
            } else if (c == '\n') {
                onCommand(mReceived.toString().trim());
                mReceived.setLength(0);
            } else {
                mReceived.append(c);
            }
        }
    }

    private void onCommand(String line) {
        int star = line.indexOf('*');
        if (star < 0) {
            return;
        }
        String sentence = line.substring(0, star);
        boolean valid;
        try {
            valid = Integer.parseInt(line.substring(star + 1), 16) == checksum(sentence);
        } catch (NumberFormatException e) {
            valid = false;
        }
        if (valid && sentence.equals("L,1")) {
            setLaser(true);
        } else if (valid && sentence.equals("L,0")) {
            setLaser(false);
        } else {
            valid = false;
        }
        sendSentence(valid ? "L,OK" : "L,ERR");
    }

    private void sendSentence(String sentence) {
        sendUart(String.format(Locale.US, "$%s*%02X\r\n", sentence, checksum(sentence)));
    }

    private void sendUart(String text) {
        BluetoothGattCharacteristic tx = characteristic(mModel.service, mModel.characteristic(2));
        if (tx != null) {
            tx.setValue(text);
            notifyChanged(tx);
        }
    }

    private static int checksum(String sentence) {
        int checksum = 0;
        for (char c : sentence.toCharArray()) {
            checksum ^= c;
        }
        return checksum;
    }

    // ---------------------------------------------------------------------------------------
    // The radio link: sits between the shadow connection and the app's callback
    // ---------------------------------------------------------------------------------------

    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt mLinkGatt;
        private final BluetoothGattCallback mApp;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            mLinkGatt = gatt;
            mApp = app;
        }

        /** Runs an app callback later on the main looper, unless the app closed the connection. */
        private void deliver(final Runnable callback) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!shadowOf(mLinkGatt).isClosed()) {
                        callback.run();
                    }
                }
            });
        }

        void deliverConnectionState(final int status, final int newState) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    mApp.onConnectionStateChange(mLinkGatt, status, newState);
                }
            });
        }

        void deliverChanged(final BluetoothGattCharacteristic characteristic, final byte[] value) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    characteristic.setValue(value);
                    mApp.onCharacteristicChanged(mLinkGatt, characteristic);
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && mLink == this) {
                Log.d(TAG, "link down");
                mConnected = false;
                mLaserOn = false;
            }
            deliverConnectionState(status, newState);
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    mApp.onServicesDiscovered(gatt, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                          final int status) {
            final byte[] value = characteristic.getValue();
            deliver(new Runnable() {
                @Override
                public void run() {
                    mApp.onCharacteristicWrite(gatt, characteristic, status);
                }
            });
            onWritten(characteristic, value);
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                         final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    mApp.onCharacteristicRead(gatt, characteristic, status);
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                         final byte[] value, final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    mApp.onCharacteristicRead(gatt, characteristic, value, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor,
                                      final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    mApp.onDescriptorWrite(gatt, descriptor, status);
                }
            });
            onSubscribed(descriptor);
        }
    }
}
