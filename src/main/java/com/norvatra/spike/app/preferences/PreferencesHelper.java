/*
 * Static accessors over the default shared preferences. They cover device connection details, the
 * first-run and unsupported-device flags, preview toggles and laser alignment offsets. Overloads
 * without a Context use the application context, and every write goes through apply. Keys come
 * either from PreferencesScreenConstants or from string resources, so a reader and its writer must
 * use the same source.
 */
package com.norvatra.spike.app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;

public class PreferencesHelper {
    private static final String TAG = "PreferencesHelper";

    /**
     * Passes the application context through, so this can be called where no Context is at hand.
     */
    public static void setLastUsedDeviceAddress(String address) {
        setLastUsedDeviceAddress(SpikeApplication.getAppContext(), address);
    }

    public static void setLastUsedDeviceAddress(Context context, String address) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply updates the in-memory values at once and writes to disk asynchronously, so a read
        // right afterwards already sees the new address.
        prefs.edit().putString(PreferencesScreenConstants.PREF_BT_ADDRESS, address).apply();
    }

    public static String getLastUsedDeviceAddress() {
        return getLastUsedDeviceAddress(SpikeApplication.getAppContext());
    }

    public static String getLastUsedDeviceAddress(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when no address was ever stored.
        return prefs.getString(PreferencesScreenConstants.PREF_BT_ADDRESS, null);
    }

    public static void setLastConnectedDeviceId(Context context, String deviceId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(PreferencesScreenConstants.PREF_LAST_CONNECTED_DEVICE_ID, deviceId).apply();
    }

    public static void setLastConnectedDeviceId(String deviceId) {
        setLastConnectedDeviceId(SpikeApplication.getAppContext(), deviceId);
    }

    public static void setFirstRunComplete(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(context.getString(R.string.pref_key_first_run_complete), true).apply();
    }

    public static String getLastConnectedDeviceId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(PreferencesScreenConstants.PREF_LAST_CONNECTED_DEVICE_ID, null);
    }

    public static boolean firstRunComplete(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stays false until setFirstRunComplete has run.
        return prefs.getBoolean(context.getString(R.string.pref_key_first_run_complete), false);
    }

    public static boolean unsupportedDeviceOverrideEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.pref_key_unsupported_device_override), false);
    }

    public static void setUnsupportedDeviceOverrideEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only ever sets true; nothing in this class turns the override off again.
        prefs.edit().putBoolean(context.getString(R.string.pref_key_unsupported_device_override), true).apply();
    }

    public static boolean showLaserOnOffToggle(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.pref_key_preview_show_laser_toggle), false);
    }

    public static void setCameraAlignmentOffsets(Context context, int x, int y) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit()
                .putInt(PreferencesScreenConstants.PREF_LASER_OFFSET_X, x)
                .putInt(PreferencesScreenConstants.PREF_LASER_OFFSET_Y, y)
                .apply();
    }

    /**
     * Returns null only when both offsets are unset or both are stored as -1. Example: with only x
     * stored as 12, the result is {12, -1}.
     */
    public static int[] getCameraAlignmentOffsets(Context context) {
        int x = PreferenceManager.getDefaultSharedPreferences(context).getInt(PreferencesScreenConstants.PREF_LASER_OFFSET_X, -1);
        int y = PreferenceManager.getDefaultSharedPreferences(context).getInt(PreferencesScreenConstants.PREF_LASER_OFFSET_Y, -1);
        if ((x == -1) && (y == -1)) {
            return null;
        }
        return new int[]{x, y};
    }

    public static boolean useCamera2API(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.pref_key_preview_use_camera2), false);
    }

    public static int laserSkipDistance() {
        return laserSkipDistance(SpikeApplication.getAppContext());
    }

    public static int laserSkipDistance(Context context) {
        int skipValue = 0;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The value is stored as text. A missing key reads as 0, and a value such as abc or an
            // empty string makes parseInt throw, which leaves 0.
            skipValue = Integer.parseInt(prefs.getString(context.getString(R.string.pref_key_preview_kahu_skip_dist), "0"));
        } catch (Exception e) {
            //the edittext setting is stored as a string, fall back to 0 if it is not a number
        }

        return skipValue;
    }

    public static boolean showLaserSignal() {
        return showLaserSignal(SpikeApplication.getAppContext());
    }

    public static boolean showLaserSignal(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.pref_key_preview_show_laser_signal), false);
    }

    /**
     * Returns false whatever context is passed, so multi point-to-point is always off.
     */
    public static boolean isMultiPointToPointEnabled(Context context) {
        return false;
    }
}
