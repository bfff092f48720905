/*
 * Lists the three device kinds SPIKE, POPEYE and KAHU.
 */
package com.norvatra.spikebluetooth.devices;

public enum  SpikeDeviceType {
    SPIKE,
    POPEYE,
    KAHU
}
