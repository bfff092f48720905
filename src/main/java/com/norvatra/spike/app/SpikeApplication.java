package com.norvatra.spike.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.SpikeEventBus;
import com.norvatra.spike.app.cloud.entities.CloudFolderEntity;
import com.norvatra.spike.app.connection.IIkeDeviceManager;
import com.norvatra.spike.app.home.SubscriptionEventHandler;
import com.norvatra.spike.app.models.CaptureFileConstants;
import com.norvatra.spike.app.models.CaptureFileConstantsSMPro;
import com.norvatra.spike.app.models.CaptureFileConstantsSpike;
import com.norvatra.spike.app.preferences.PreferencesScreenConstants;
import com.norvatra.spike.app.utils.CrashlyticsTracker;
import com.norvatra.spike.app.utils.ErrorTracker;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.parse.Parse;
import com.parse.ParseObject;

import de.greenrobot.event.EventBus;

/**
 * The program start: creates the event bus, the crash tracker and the fonts, and connects the
 * Parse client to the server named in the settings.
 */
public class SpikeApplication extends Application implements IkeDeviceManagerProvider {

    public static final String TAG = SpikeApplication.class.getSimpleName();

    private static final String FLAVOR_SMPRO = "smpro";

    private static SpikeApplication sInstance;
    private static IEventBus sEventBus;
    private static ErrorTracker sErrorTracker;
    private static SubscriptionEventHandler sSubscriptionEventHandler;
    private static boolean sParseInitialized;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sEventBus = new SpikeEventBus(EventBus.getDefault());
        sErrorTracker = new CrashlyticsTracker();
        TypefaceHelper.init(getAssets());
        initParse();
    }

    private void initParse() {
        ParseObject.registerSubclass(CloudFolderEntity.class);
        // Parse keeps its client in static state that may be set up only once per process.
        if (!sParseInitialized) {
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(getString(R.string.parse_application_id))
                    .clientKey(getString(R.string.parse_client_key))
                    .server(getString(R.string.parse_server_url))
                    .build());
            sParseInitialized = true;
        }
    }

    public static IEventBus getEventBus() {
        return sEventBus;
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static boolean isSMP() {
        return FLAVOR_SMPRO.equals(BuildConfig.FLAVOR);
    }

    public static CaptureFileConstants getCaptureFileConstants() {
        return isSMP() ? new CaptureFileConstantsSMPro() : new CaptureFileConstantsSpike();
    }

    public static ErrorTracker getErrorTracker() {
        return sErrorTracker;
    }

    /**
     * The subscription handler lives as long as the process, so it is made once, for the first
     * home screen.
     */
    public static void startSubscriptionEventHandler(Activity activity) {
        if (sSubscriptionEventHandler == null) {
            sSubscriptionEventHandler = new SubscriptionEventHandler(activity, getEventBus());
        }
    }

    /**
     * The compass calibration last saved, or null when there is none.
     */
    public static String getCompassCalibration() {
        return PreferenceManager.getDefaultSharedPreferences(sInstance)
                .getString(PreferencesScreenConstants.PREF_COMPASS_CALIBRATION, null);
    }

    public static void saveCompassCalibration(String calibration) {
        PreferenceManager.getDefaultSharedPreferences(sInstance).edit()
                .putString(PreferencesScreenConstants.PREF_COMPASS_CALIBRATION, calibration).apply();
    }

    @Override
    public IIkeDeviceManager getIkeDeviceManager() {
        return null;
    }
}
