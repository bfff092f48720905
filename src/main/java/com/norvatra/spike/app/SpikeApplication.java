package com.norvatra.spike.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.SpikeEventBus;
import com.norvatra.spike.app.events.cloud.UpdateCalibrationForDeviceRequest;
import com.norvatra.spike.app.models.remote.ParseRemoteStorage;
import com.norvatra.spike.app.cloud.entities.CloudFolderEntity;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.norvatra.spike.app.connection.IIkeDeviceManager;
import com.norvatra.spike.app.connection.SpikeBluetoothServiceClient;
import com.norvatra.spike.app.connection.SpikeConnectionService;
import com.norvatra.spike.app.dao.DaoMaster;
import com.norvatra.spike.app.home.SubscriptionEventHandler;
import com.norvatra.spike.app.materials.models.MaterialDataStorageProvider;
import com.norvatra.spike.app.models.CaptureFileConstants;
import com.norvatra.spike.app.models.CaptureFileConstantsSMPro;
import com.norvatra.spike.app.models.CaptureFileConstantsSpike;
import com.norvatra.spike.app.models.ExternalStorageRootFolderProvider;
import com.norvatra.spike.app.models.RootFolderProvider;
import com.norvatra.spike.app.models.SpikeCaptureRepository;
import com.norvatra.spike.app.models.database.DbLocalStorage;
import com.norvatra.spike.app.models.database.DbOpenHelper;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.database.SpikeImageRepository;
import com.norvatra.spike.app.preferences.PreferencesScreenConstants;
import com.norvatra.spike.app.tracking.SpikeAnalytics;
import com.norvatra.spike.app.utils.CrashlyticsTracker;
import com.norvatra.spike.app.utils.ErrorTracker;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.parse.Parse;
import com.parse.ParseObject;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * The program start: creates the event bus, the crash tracker, the fonts and the analytics,
 * connects the Parse client to the server named in the settings and binds the laser connection
 * service, whose Bluetooth client it hands out.
 */
public class SpikeApplication extends Application implements IkeDeviceManagerProvider {

    public static final String TAG = SpikeApplication.class.getSimpleName();

    private static final String FLAVOR_SMPRO = "smpro";

    /** Folders in the app's external files area: capture folders, and the images of their steps. */
    private static final String CAPTURES_FOLDER = "captures";
    private static final String IMAGES_FOLDER = "images";

    private static SpikeApplication sInstance;
    private static IEventBus sEventBus;
    private static ErrorTracker sErrorTracker;
    private static SubscriptionEventHandler sSubscriptionEventHandler;
    private static RootFolderProvider sCaptureRootFolderProvider;
    private static RootFolderProvider sImageRootFolderProvider;
    private static LocalStorage sSpikeStorage;
    private static boolean sParseInitialized;

    private SpikeBluetoothServiceClient mSpikeBluetoothServiceClient;

    /**
     * Held here because the preferences keep their listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mAnalyticsPreferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if (key != null) {
                        SpikeAnalytics.onSharedPreferenceChanged(sharedPreferences, key);
                    }
                }
            };

    private final ServiceConnection mConnectionServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(TAG, "Connection service bound");
            mSpikeBluetoothServiceClient =
                    ((SpikeConnectionService.SpikeConnectionBinder) binder).getSpikeBluetoothServiceClient();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Connection service lost");
            mSpikeBluetoothServiceClient = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sEventBus = new SpikeEventBus(new EventBus());
        sErrorTracker = new CrashlyticsTracker();
        sCaptureRootFolderProvider = new ExternalStorageRootFolderProvider(this, CAPTURES_FOLDER);
        sImageRootFolderProvider = new ExternalStorageRootFolderProvider(this, IMAGES_FOLDER);
        sSpikeStorage = createLocalStorage();
        TypefaceHelper.init(getAssets());
        initAnalytics();
        initParse();
        // Registered before any request is posted: it runs every request on the bus.
        new SpikeBackgroundExecutor(sEventBus, sSpikeStorage, new ParseRemoteStorage(this)).onCreate();
        // Nothing else asks for this phone's camera calibration, which the capture buttons wait for.
        sEventBus.post(new UpdateCalibrationForDeviceRequest(this, Build.MODEL));
        startConnectionService();
        MaterialDataStorageProvider.getInstance().load(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_key_material_calc_region), null));
    }

    /**
     * The capture database at the schema of the dao package, migrated from older versions, with
     * the capture and image files beside it.
     */
    private LocalStorage createLocalStorage() {
        DbOpenHelper helper = new DbOpenHelper(this, DbLocalStorage.CAPTURES_DATABASE_NAME, null, DaoMaster.SCHEMA_VERSION);
        return new DbLocalStorage(new DaoMaster(helper.getWritableDatabase()).newSession(),
                new SpikeCaptureRepository(sCaptureRootFolderProvider),
                new SpikeImageRepository(sImageRootFolderProvider));
    }

    private void initAnalytics() {
        SpikeAnalytics.init(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(mAnalyticsPreferenceListener);
        // The stored opt-out applies from the start, not only once it is changed.
        SpikeAnalytics.onSharedPreferenceChanged(preferences, getString(R.string.pref_key_privacy_analytics_optout));
    }

    /**
     * Started so that it runs in the foreground with its notification, and bound for its client.
     */
    private void startConnectionService() {
        Intent intent = new Intent(this, SpikeConnectionService.class);
        startService(intent);
        bindService(intent, mConnectionServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initParse() {
        ParseObject.registerSubclass(CloudFolderEntity.class);
        ParseObject.registerSubclass(SpikeCaptureEntity.class);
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

    public static LocalStorage getSpikeStorage() {
        return sSpikeStorage;
    }

    public static RootFolderProvider getDefaultSpikeCaptureRepositoryProvider() {
        return sCaptureRootFolderProvider;
    }

    public static RootFolderProvider getDefaultSpikeImageRepositoryProvider() {
        return sImageRootFolderProvider;
    }

    /**
     * The folder of the capture folders; null while the storage is not usable.
     */
    public static File getCapturesRootFolder() {
        return sCaptureRootFolderProvider.getFile();
    }

    /**
     * The folder of the step images; null while the storage is not usable.
     */
    public static File getImagesRootFolder() {
        return sImageRootFolderProvider.getFile();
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

    /**
     * The laser client of the connection service; null until the service is bound.
     */
    public SpikeBluetoothServiceClient getSpikeBluetoothServiceClient() {
        return mSpikeBluetoothServiceClient;
    }

    @Override
    public IIkeDeviceManager getIkeDeviceManager() {
        return mSpikeBluetoothServiceClient;
    }
}
