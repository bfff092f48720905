/*
 * Contract for a device manager: connection state, detection control, name, serial, battery level
 * and a skip distance in inches.
 */
package com.norvatra.spike.app.connection;

import com.norvatra.spike.app.captures.SpikeBatteryLevel;

public interface IIkeDeviceManager {
    public boolean isConnected();

    public void startDetection();

    public void stopDetection();

    public String getDeviceName();

    public String getDeviceSerialNumber();

    public SpikeBatteryLevel getDeviceBatteryLevel();

    public void setSkipDistance(int skipDistanceInInches);
}
