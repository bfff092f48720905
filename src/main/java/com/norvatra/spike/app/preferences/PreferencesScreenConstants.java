/*
 * Shared preference keys for the measurement unit, Bluetooth address, compass calibration, laser
 * offsets, last connected device and demo mode.
 */
package com.norvatra.spike.app.preferences;

public interface PreferencesScreenConstants {
    String PREF_KEY_MEASUREMENT_UNIT = "pref_key_measurement_unit";
    String PREF_BT_ADDRESS = "address";
    String PREF_COMPASS_CALIBRATION = "compassCalibration";
    String PREF_LASER_OFFSET_X = "LaserOffsetX";
    String PREF_LASER_OFFSET_Y = "LaserOffsetY";
    String PREF_LAST_CONNECTED_DEVICE_ID = "lastConnectedDeviceId";

    String PREF_DEMO_MODE = "demoMode";
}
