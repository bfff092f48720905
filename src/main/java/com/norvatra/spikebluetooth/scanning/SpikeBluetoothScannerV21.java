/*
 * Starts and stops Android's batched LE scanner (API 21+) with one service-UUID filter per
 * requested device type, and forwards each matching result to a SpikeScanCallback. The scanner
 * object is itself the platform ScanCallback, so the same instance must be passed to startScan and
 * stopScan for the platform to match and end the scan. The client callback is held only weakly, so
 * results are silently dropped once it has been garbage collected.
 */
package com.norvatra.spikebluetooth.scanning;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;
import android.util.Log;

import com.norvatra.spikebluetooth.devices.SpikeDeviceType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles scanning for SDK 21 and up devices. Calls to {@link SpikeBluetoothScannerV21#startScanForDeviceTypes(SpikeDeviceType[])} do allocate
 * memory and should be balanced with an equal or greater number of calls to {@link SpikeBluetoothScannerV21#stopScan()} to release resources.
 */
public class SpikeBluetoothScannerV21 extends ScanCallback implements SpikeBluetoothScanner {

    private final String TAG = SpikeBluetoothScannerV21.class.getSimpleName();

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Weak so that this scanner does not keep the client's callback alive; it may read as null
     * later.
     */
    private WeakReference<SpikeScanManager.SpikeScanCallback> scanCallback;

    public SpikeBluetoothScannerV21(BluetoothAdapter bluetoothAdapter, SpikeScanManager.SpikeScanCallback scanCallback) {
        super();
        this.bluetoothAdapter = bluetoothAdapter;
        this.scanCallback = new WeakReference<>(scanCallback);
    }

    @Override
    @TargetApi(21)
    public void startScanForDeviceTypes(SpikeDeviceType[] deviceTypes) {
        // Filters are built before the try block, so a failure there is not caught as a
        // Bluetooth-off case.
        List<ScanFilter> filters = buildScanFiltersForDeviceTypes(deviceTypes);
        // Balanced mode trades scan latency against power use; the filters restrict results to the
        // requested service UUIDs.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();

        try {
            // getBluetoothLeScanner returns null while Bluetooth is off, so the scan is skipped
            // rather than started; the scanner is then fetched a second time for the call.
            if (bluetoothAdapter.getBluetoothLeScanner() != null) {
                bluetoothAdapter.getBluetoothLeScanner().startScan(filters, settings, this);
            }
        } catch (NullPointerException e) {
            // BTLE may be turned off
            Log.w(TAG, "startScanForDeviceTypes(): BTLE may be turned off", e);
        }
    }

    @Override
    @TargetApi(21)
    public void stopScan() {
        try {
            // Stopping uses this same object as the callback that started the scan, which is how
            // the platform identifies the scan to end.
            if (bluetoothAdapter.getBluetoothLeScanner() != null) {
                bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
            }
        } catch (NullPointerException e) {
            // BTLE may be turned off
            Log.w(TAG, "stopScan(): BTLE may be turned off", e);
        }
    }

    @Override
    @TargetApi(21)
    public void onScanResult(int callbackType, ScanResult scanResult) {
        // The weak reference is resolved once per result, so a collected callback just drops the
        // result.
        SpikeScanManager.SpikeScanCallback callback = scanCallback.get();
        if (callback != null) {
            // Only the device and signal strength are passed on; the rest of the ScanResult, such
            // as the advertisement record, is not forwarded.
            callback.onScanResult(callbackType, scanResult.getDevice(), scanResult.getRssi());
        }
    }

    /**
     * Scan filters that filter for the UUIDs of Spike, Popeye, and Kahu.
     *
     * @param deviceTypes The types of devices to filter for.
     * @return Scan filters that filter for the UUIDs of Spike, Popeye, and Kahu.
     */
    @TargetApi(21)
    private List<ScanFilter> buildScanFiltersForDeviceTypes(SpikeDeviceType[] deviceTypes) {
        List<ScanFilter> filters = new ArrayList<>();
        // Each device type present in the array adds one filter, so duplicates in the input add
        // nothing extra.
        List<SpikeDeviceType> deviceTypeList = Arrays.asList(deviceTypes);

        if (deviceTypeList.contains(SpikeDeviceType.SPIKE)) {
            filters.add(buildSpikeScanFilter());
        }

        if (deviceTypeList.contains(SpikeDeviceType.POPEYE)) {
            filters.add(buildPopeyeScanFilter());
        }

        if (deviceTypeList.contains(SpikeDeviceType.KAHU)) {
            filters.add(buildKahuScanFilter());
        }

        return filters;
    }

    // --- Preparing Scan Filters ---------------------------------------------

    @TargetApi(21)
    private ScanFilter buildSpikeScanFilter() {
        // Matches advertisements that list this 128-bit service UUID; the same string is checked
        // by AdRecordHelper for pre-21 scanning.
        return new ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString("38EC78D6-0000-4C20-A219-0FC9BAFC1AFF"))
                .build();
    }

    @TargetApi(21)
    private ScanFilter buildPopeyeScanFilter() {
        return new ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString("45500000-4442-5364-744C-535047656B69"))
                .build();
    }

    @TargetApi(21)
    private ScanFilter buildKahuScanFilter() {
        return new ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString("75680000-614B-2E64-744C-535047656B69"))
                .build();
    }
}
