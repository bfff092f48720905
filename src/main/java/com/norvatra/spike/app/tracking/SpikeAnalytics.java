/*
 * Sends app events to Firebase Analytics through a static facade that keeps one shared instance
 * and an on/off flag. init must run first because it obtains the FirebaseAnalytics instance and
 * switches tracking on. setEnabled throws IllegalStateException if it is reached before init. The
 * opt-out preference callback flips the shared flag, and trackFirebaseEvent reads that flag before
 * logging anything. Each public track method builds a descriptive string and passes it through one
 * of the two trackEvent overloads, which log it as the single string parameter of the event
 * bundle.
 */
package com.norvatra.spike.app.tracking;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.connection.events.SpikeDeviceStatusChangeEvent;
import com.norvatra.spike.app.imports.SpikeFileImporterResult;

import java.util.Locale;

public class SpikeAnalytics {
    /**
     * Null until init. trackFirebaseEvent only dereferences it when analyticsEnabled is true, and
     * only setEnabled sets that flag, after checking this field is non-null.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * Starts false, so events tracked before init are dropped without error.
     */
    private static boolean analyticsEnabled;

    /**
     * Bundle key used by the two-argument trackEvent overload for every event that does not name
     * its own parameter.
     */
    private static final String DEFAULT_PARAMETER_NAME = "AnalyticsParameterItemID";
    private static final String GAI_EVENT_DEVICE_CONNECT = "DeviceConnect";
    private static final String ACTION_CAPTURE_PICTURE_TAKEN = "PictureTaken";
    private static final String ACTION_SHARE_IMPORT_TRANSPORT = "ImportTransport";
    private static final String ACTION_SHARE_IMPORT_FAILED = "ImportFail";
    private static final String ACTION_SHARE_IMPORT_SUCCESS = "ImportSuccess";
    private static final String ACTION_SHARE_EXPORT = "Export";
    private static final String ACTION_CLICKED = "Clicked";
    private static final String ACTION_DEVICE_UNCALIBRATED = "DeviceUncalibrated";
    private static final String ACTION_FILESYSTEM_ACCESS = "Filesystem";
    private static final String ACTION_PARTNER_CAPTURE = "PartnerCapture";

    private static final String POPEYE_EVENT_LASER_FAULT = "PopeyeLaserFault";
    private static final String POPEYE_EVENT_BATTERY_TEMP_FAULT = "PopeyeBatteryTempFault";
    private static final String POPEYE_EVENT_BATTERY_VOLTAGE_FAULT = "PopeyeBatteryVoltageFault";

    private static final String PARTNER_MODE_CAPTURE_SINGLE = "PartnerCaptureSingle";
    private static final String PARTNER_MODE_CAPTURE_MANY = "PartnerCaptureMany";
    private static final String PARTNER_MODE_CAPTURE_P2P = "PartnerCaptureP2P";

    private static final String PARTNER_MODE_FULL_MEASURE = "PartnerFullMeasure";
    private static final String PARTNER_MODE_ALIGN_ONLY = "PartnerAlignOnly";

    /**
     * Each call replaces the instance and sets the flag to true without reading the stored opt-out
     * preference, so a later preference change is what turns tracking off again.
     */
    public static synchronized void init(Application application) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(application);
        setEnabled(true);
    }


    private static synchronized void setEnabled(boolean enabled) {
        if (firebaseAnalytics == null) {
            throw new IllegalStateException("SpikeAnalytics: init method must be called before use");
        }

        analyticsEnabled = enabled;
    }

    /**
     * The key must be non-null, because it is the receiver of equals; changes to any other
     * preference return without touching the flag.
     */
    public static void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        //Only react to the analytics opt-out preference
        if (!key.equals(SpikeApplication.getAppContext().getString(R.string.pref_key_privacy_analytics_optout)))
            return;
        // The flag is the inverse of the opt-out value, and a missing value counts as false, so
        // tracking stays enabled; for example, opt-out true gives analyticsEnabled false.
        setEnabled(!sharedPreferences.getBoolean(key, false));
    }

    /**
     * Not synchronized, so it reads whatever flag value setEnabled last wrote.
     */
    private static void trackFirebaseEvent(String event, String parameter, String value) {
        if (analyticsEnabled) {
            Bundle bundle = null;
            // If either the parameter name or the value is null, the event is still logged but
            // with a null bundle, so no parameters are sent.
            if (parameter != null && value != null) {
                bundle = new Bundle();
                bundle.putString(parameter, value);
            }
            firebaseAnalytics.logEvent(event, bundle);
        }
    }

    /**
     * The id becomes the value under DEFAULT_PARAMETER_NAME; a null id logs the bare event.
     */
    private static void trackEvent(String event, String id) {
        trackFirebaseEvent(event, DEFAULT_PARAMETER_NAME, id);
    }

    /**
     * The argument order is flipped relative to trackFirebaseEvent. The second argument is the
     * value and the third is the parameter name, with every run of characters other than letters,
     * digits and underscores replaced by one underscore.
     */
    private static void trackEvent(String event, String id, String parameter) {
        trackFirebaseEvent(event, parameter.replaceAll("[^A-Za-z0-9_]+", "_"), id);
    }

    public static void trackDeviceConnect(String deviceName, String deviceId) {
        trackEvent(GAI_EVENT_DEVICE_CONNECT, deviceId);
    }

    /**
     * Locale.ENGLISH fixes the decimal point as a dot, and each number keeps one decimal, e.g.
     * distance 2.36 and zoom 1.0 give "dist: 2.4, zoom: 1.0, ...".
     */
    public static void trackEventPictureTaken(double distance, float zoomScale, String laserDeviceId, String mobileDeviceModel) {
        trackEvent(ACTION_CAPTURE_PICTURE_TAKEN, String.format(Locale.ENGLISH, "dist: %.1f, zoom: %.1f, laserDeviceId: %s, " +
                "MobileDeviceModel: %s", distance, zoomScale, laserDeviceId, mobileDeviceModel));
    }

    public static void trackEventHelpButtonClicked() {
        trackEvent(ACTION_CLICKED, "Spike app help button");
    }

    public static void trackPartnerCaptureSingle(String partner, String spikeSerialNumber, String androidVersion) {
        // The formatted Android version string is the bundle key, and the descriptive text is its
        // value, e.g. key "Android_11".
        trackEvent(ACTION_PARTNER_CAPTURE, String.format(Locale.ENGLISH, "SpikeUUID: %s, partnerString: %s, SpikeCaptureMode: %s", spikeSerialNumber, partner, PARTNER_MODE_CAPTURE_SINGLE), String.format(Locale.ENGLISH, "Android: %s", androidVersion));
    }

    /**
     * All five partner methods log the same PartnerCapture event with the same key format and
     * differ only in the SpikeCaptureMode text.
     */
    public static void trackPartnerCaptureMany(String partner, String spikeSerialNumber, String androidVersion) {
        trackEvent(ACTION_PARTNER_CAPTURE, String.format(Locale.ENGLISH, "SpikeUUID: %s, partnerString: %s, SpikeCaptureMode: %s", spikeSerialNumber, partner, PARTNER_MODE_CAPTURE_MANY), String.format(Locale.ENGLISH, "Android: %s", androidVersion));
    }

    public static void trackPartnerCaptureP2P(String partner, String spikeSerialNumber, String androidVersion) {
        trackEvent(ACTION_PARTNER_CAPTURE, String.format(Locale.ENGLISH, "SpikeUUID: %s, partnerString: %s, SpikeCaptureMode: %s", spikeSerialNumber, partner, PARTNER_MODE_CAPTURE_P2P), String.format(Locale.ENGLISH, "Android: %s", androidVersion));
    }

    public static void trackPartnerFullMeasure(String partner, String spikeSerialNumber, String androidVersion) {
        trackEvent(ACTION_PARTNER_CAPTURE, String.format(Locale.ENGLISH, "SpikeUUID: %s, partnerString: %s, SpikeCaptureMode: %s", spikeSerialNumber, partner, PARTNER_MODE_FULL_MEASURE), String.format(Locale.ENGLISH, "Android: %s", androidVersion));
    }

    public static void trackPartnerAlignOnly(String partner, String spikeSerialNumber, String androidVersion) {
        trackEvent(ACTION_PARTNER_CAPTURE, String.format(Locale.ENGLISH, "SpikeUUID: %s, partnerString: %s, SpikeCaptureMode: %s", spikeSerialNumber, partner, PARTNER_MODE_ALIGN_ONLY), String.format(Locale.ENGLISH, "Android: %s", androidVersion));
    }

    public static void trackEventImportTransport(String importTransport) {
        trackEvent(ACTION_SHARE_IMPORT_TRANSPORT, importTransport);
    }

    /**
     * The value sent is whatever label the importer result reports for analytics.
     */
    public static void trackEventImportFailed(SpikeFileImporterResult result) {
        trackEvent(ACTION_SHARE_IMPORT_FAILED, result.getAnalyticsLabel());
    }

    /**
     * Both inputs go into one value, e.g. "format: pdf, type: email".
     */
    public static void trackEventExport(String exportFormat, String shareMethod) {
        trackEvent(ACTION_SHARE_EXPORT, String.format(Locale.ENGLISH, "format: %s, type: %s", exportFormat, shareMethod));
    }

    /**
     * The serial number is sent when device info exists, and otherwise the empty string; statuses
     * other than the three faults are not tracked.
     */
    public static void trackEventPopeyeDeviceStatusChange(SpikeDeviceStatusChangeEvent event) {
        String deviceId = "";
        if (event.getDeviceInfo() != null) {
            // A null serial number is concatenated later as the text "null", e.g. "Device ID:
            // null".
            deviceId = event.getDeviceInfo().getSerialNumber();
        }

        switch (event.getStatus()) {
            case STATUS_LASER_FAULT:
                trackEventPopeyeLaserFault(deviceId);
                break;
            case STATUS_BATTERY_TEMP_FAULT:
                trackEventPopeyeBatteryTempFault(deviceId);
                break;
            case STATUS_BATTERY_VOLTAGE_FAULT:
                trackEventPopeyeBatteryVoltageFault(deviceId);
                break;
            default:
                break;
        }
    }

    /**
     * The value becomes, for example, "Device ID: ABC123" under the PopeyeLaserFault event.
     */
    public static void trackEventPopeyeLaserFault(String deviceId) {
        trackEvent(POPEYE_EVENT_LASER_FAULT, "Device ID: " + deviceId);
    }

    public static void trackEventPopeyeBatteryTempFault(String deviceId) {
        trackEvent(POPEYE_EVENT_BATTERY_TEMP_FAULT, "Device ID: " + deviceId);
    }

    public static void trackEventPopeyeBatteryVoltageFault(String deviceId) {
        trackEvent(POPEYE_EVENT_BATTERY_VOLTAGE_FAULT, "Device ID: " + deviceId);
    }

    /**
     * The product, device and model come from the phone running the app, not from any attached
     * laser device.
     */
    public static void trackEventUncalibratedDevice(double horizontalViewAngle, double verticalViewAngle) {
        // The view angles are rounded to two decimals, e.g. 0.456 becomes "hva: 0.46".
        trackEvent(ACTION_DEVICE_UNCALIBRATED, String.format(Locale.ENGLISH, "product: %s, device: %s, model: %s, hva: %.2f, vva: %.2f", Build.PRODUCT, Build.DEVICE, Build.MODEL, horizontalViewAngle, verticalViewAngle));
    }

    /**
     * Logged under the Filesystem event, with the phone model as the only detail.
     */
    public static void trackEventStorageNotAvailable(String mobileDeviceModel) {
        trackEvent(ACTION_FILESYSTEM_ACCESS, String.format(Locale.ENGLISH, "MobileDeviceModel: %s", mobileDeviceModel));
    }
}
