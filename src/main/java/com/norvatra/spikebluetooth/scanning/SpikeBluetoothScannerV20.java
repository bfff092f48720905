package com.norvatra.spikebluetooth.scanning;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import com.norvatra.spikebluetooth.devices.SpikeDeviceType;

import java.util.Arrays;
import java.util.List;

/**
 * Handles scanning for pre-21 devices. Calls to {@link SpikeBluetoothScannerV20#startScanForDeviceTypes(SpikeDeviceType[])} do allocate memory
 * and should be balanced with an equal or greater number of calls to {@link SpikeBluetoothScannerV20#stopScan()} to release resources.
 */
public class SpikeBluetoothScannerV20 implements SpikeBluetoothScanner {

  // Rate to restart a Bluetooth scan while there is a scan request, in milliseconds
  @SuppressWarnings("FieldCanBeLocal")
  private static final int BT_SCAN_RESTART_INTERVAL_MS = 1000;

  private final String TAG = SpikeBluetoothScannerV20.class.getSimpleName();

  private BluetoothAdapter bluetoothAdapter;
  private Handler scanRestartHandler = new Handler();
  private SpikeLeScanCallback leScanCallback;
  private SpikeScanManager.SpikeScanCallback scanCallback;
  private boolean scanning = false;

  public SpikeBluetoothScannerV20(BluetoothAdapter bluetoothAdapter,
                                  SpikeScanManager.SpikeScanCallback scanCallback) {
    this.bluetoothAdapter = bluetoothAdapter;
    this.scanCallback = scanCallback;
  }

  @Override
  @SuppressWarnings("deprecation")
  public void startScanForDeviceTypes(SpikeDeviceType[] deviceTypes) {
    try {
      // A new filtering callback is created per start; any earlier one is stopped before it is
      // replaced.
      if (leScanCallback != null) {
        bluetoothAdapter.stopLeScan(leScanCallback);
      }
      leScanCallback = new SpikeLeScanCallback(deviceTypes, scanCallback);

      bluetoothAdapter.startLeScan(leScanCallback);
      // Posting immediately makes the restart runnable run its first stop/start cycle right away,
      // then repeat every interval.
      scanRestartHandler.post(scanRestartRunnable);

      // Set only after the scan started without a NullPointerException, so the restart loop stays
      // idle when starting failed.
      scanning = true;
    } catch (NullPointerException e) {
      // BTLE may be turned off
      Log.w(TAG, "startScanForDeviceTypes(): BTLE may be turned off", e);
    }
  }

  @Override
  @SuppressWarnings("deprecation")
  public void stopScan() {
    try {
      // Removing the runnable first keeps it from restarting the scan after it has been stopped.
      scanRestartHandler.removeCallbacks(scanRestartRunnable);
      bluetoothAdapter.stopLeScan(leScanCallback);
    } catch (NullPointerException e) {
      // BTLE may be turned off
      Log.w(TAG, "stopScan(): BTLE may be turned off", e);
    }

    // Cleared even when stopping threw, so a pending restart cycle ends on its next run.
    scanning = false;
  }

  /*
   * Wraps the scan callback with filters. I.e., does the ad payload contain Spike, Popeye, or KaHu uuids?
   */
  public static class SpikeLeScanCallback implements BluetoothAdapter.LeScanCallback {
    private List<SpikeDeviceType> deviceTypes;
    private SpikeScanManager.SpikeScanCallback scanCallback;

    public SpikeLeScanCallback(SpikeDeviceType[] deviceTypes,
                               SpikeScanManager.SpikeScanCallback scanCallback) {
      this.deviceTypes = Arrays.asList(deviceTypes);
      this.scanCallback = scanCallback;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
      // A device is reported only when its type was requested and its advertising payload carries
      // that type's UUID.
      if ((deviceTypes.contains(SpikeDeviceType.SPIKE) && AdRecordHelper.adRecordIsFromSpike(scanRecord))
          || (deviceTypes.contains(SpikeDeviceType.POPEYE) && AdRecordHelper.adRecordIsFromPopeye(scanRecord))
          || (deviceTypes.contains(SpikeDeviceType.KAHU) && AdRecordHelper.adRecordIsFromKahu(scanRecord))) {
        // Callback type is always 0 on this path.
        scanCallback.onScanResult(0, device, rssi);
      }
    }
  }

  /*
   * While a scan is active, stops and restarts the LE scan every BT_SCAN_RESTART_INTERVAL_MS.
   */
  private Runnable scanRestartRunnable = new Runnable() {
    @Override
    @SuppressWarnings("deprecation")
    public void run() {
      // Each run reschedules itself only while scanning is true, so clearing the flag ends the
      // loop.
      if (scanning) {
        try {
          // Each step is guarded separately so a failed stop still lets the start be attempted.
          bluetoothAdapter.stopLeScan(leScanCallback);
        } catch (NullPointerException e) {
          // BTLE may be turned off
          Log.w(TAG, "startScanForDeviceTypes(): BTLE may be turned off", e);
        }

        try {
          bluetoothAdapter.startLeScan(leScanCallback);
        } catch (NullPointerException e) {
          // BTLE may be turned off
          Log.w(TAG, "scanRestartRunnable(): BTLE may be turned off", e);
        }

        scanRestartHandler.postDelayed(this, BT_SCAN_RESTART_INTERVAL_MS);
      }
    }
  };
}
