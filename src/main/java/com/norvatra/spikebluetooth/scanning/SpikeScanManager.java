package com.norvatra.spikebluetooth.scanning;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.norvatra.spikebluetooth.devices.SpikeDeviceType;

/**
 * Owns at most one active scanner, choosing the pre-21 or SDK 21 scanner by the running platform
 * version.
 */
public class SpikeScanManager {

  private BluetoothAdapter bluetoothAdapter;
  private SpikeBluetoothScanner bluetoothScanner;

  public SpikeScanManager(final BluetoothAdapter bluetoothAdapter) {
    this.bluetoothAdapter = bluetoothAdapter;
  }

  /**
   * Starts a Bluetooth scan for all devices that match any of the specified device types.
   * The result of the scan will be returned via the specified SpikeScanCallback.
   *
   * @param deviceTypes  The types of devices scan for.
   * @param scanCallback The callback that the scan results will be returned on.
   */
  public void scanForSpikeDeviceTypes(final SpikeDeviceType[] deviceTypes,
                                      final SpikeScanCallback scanCallback) {
    // Stops any previous scan first so only one scanner is ever active and the old one releases
    // its resources.
    stopScanning();

    bluetoothScanner = getBluetoothScannerForCurrentSDK(scanCallback);
    bluetoothScanner.startScanForDeviceTypes(deviceTypes);
  }

  public void stopScanning() {
    if (bluetoothScanner != null) {
      bluetoothScanner.stopScan();
      // Nulling the reference is what makes isScanning report false.
      bluetoothScanner = null;
    }
  }

  public SpikeBluetoothScanner getBluetoothScannerForCurrentSDK(SpikeScanCallback scanCallback) {
    // The LE scanner and ScanFilter APIs exist from Lollipop (API 21); older platforms use the
    // polling startLeScan path.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return new SpikeBluetoothScannerV21(bluetoothAdapter, scanCallback);
    } else {
      return new SpikeBluetoothScannerV20(bluetoothAdapter, scanCallback);
    }
  }

  public boolean isBluetoothEnabled() {
    return bluetoothAdapter.isEnabled();
  }

  public boolean isScanning() {
    // True once a scan was requested even if starting it failed because Bluetooth was off.
    return bluetoothScanner != null;
  }

  public interface SpikeScanCallback {
    void onScanResult(int callbackType, BluetoothDevice bluetoothDevice, int rssi);
  }
}
