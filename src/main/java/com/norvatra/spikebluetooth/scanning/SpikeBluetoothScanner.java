package com.norvatra.spikebluetooth.scanning;

import com.norvatra.spikebluetooth.devices.SpikeDeviceType;

/**
 * Common contract for the SDK-specific scanners chosen by SpikeScanManager.
 */
public interface SpikeBluetoothScanner {

  /**
   * Starts a Bluetooth scan.
   *
   * @param deviceTypes The types of devices to scan for.
   */
  void startScanForDeviceTypes(SpikeDeviceType[] deviceTypes);

  /**
   * Stops the current Bluetooth scan.
   */
  void stopScan();
}
