/*
 * Drives the home screen: it decides which capture controls appear, shows the laser device's
 * connection, battery and fault status, and routes taps to the capture, scan, gallery, settings
 * and help screens. onCreate binds views, requests permissions, hides the device-dependent buttons
 * and posts startup cloud requests. onResume refreshes the connection label, runs a storage check
 * at most once per process, and shows those buttons again when a calibration or override exists.
 * Between onStart and onStop the activity is registered on the application event bus, and its
 * handlers update the connection UI, the battery icon, the hardware-fault dialog and
 * calibration-based visibility; two of those handlers share a charging flag that decides the
 * battery icon.
 */
package com.norvatra.spike.app.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.norvatra.spike.app.PermissionManager;
import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.captures.CaptureActivity;
import com.norvatra.spike.app.captures.SpikeBatteryLevel;
import com.norvatra.spike.app.cloud.Cloud;
import com.norvatra.spike.app.connection.SpikeBluetoothServiceClient;
import com.norvatra.spike.app.connection.dialogs.HardwareFaultDialog;
import com.norvatra.spike.app.connection.events.DeviceBatteryLevelChangedEvent;
import com.norvatra.spike.app.connection.events.DeviceConnectionStateChangedEvent;
import com.norvatra.spike.app.connection.events.SpikeDeviceInfoChangeEvent;
import com.norvatra.spike.app.connection.events.SpikeDeviceStatusChangeEvent;
import com.norvatra.spike.app.data.RealSpikeSensorProvider;
import com.norvatra.spike.app.data.SpikeSensorProvider;
import com.norvatra.spike.app.data.exceptions.GyroMissingException;
import com.norvatra.spike.app.events.cloud.UpdateCloudCalibrationForCameraFailureResponse;
import com.norvatra.spike.app.events.cloud.UpdateCloudCalibrationForCameraSuccessResponse;
import com.norvatra.spike.app.events.cloud.UpdateMaterialDataRequest;
import com.norvatra.spike.app.events.cloud.UpdateSubscriptionRequest;
import com.norvatra.spike.app.models.DeviceCalibration;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.preferences.PreferencesHelper;
import com.norvatra.spike.app.tracking.SpikeAnalytics;
import com.norvatra.spike.app.utils.IntentHelper;
import com.norvatra.spike.app.utils.activities.AbstractActivity;
import com.norvatra.spike.app.widgets.DefaultButton;
import com.norvatra.spike.app.widgets.NotificationBanner;
import com.norvatra.spikebluetooth.devices.SpikeDevice;

import java.io.File;

public class HomeActivity extends AbstractActivity {

    public static final String TAG = HomeActivity.class.getSimpleName();

    // Views are bound by HomeActivity$$ViewBinder
    DefaultButton mBtnDeviceConnection;

    /**
     * Shown while disconnected and hidden while connected, driven only by updateConnectionUI.
     */
    NotificationBanner mConnectionStateBanner;

    /**
     * Visible only while connected; its image comes either from the reported battery level or from
     * the charging drawable.
     */
    ImageView mDeviceBatteryLevel;

    Button mCaptureP2PButton;

    Button mCaptureButton;

    /**
     * Read in onResume to decide whether a stored calibration lets the capture controls show.
     */
    private LocalStorage mLocalStorage;
    private DeviceCalibration mDeviceCalibration;

    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Static, so it survives activity recreation and new instances: the storage check runs at most
     * once per process.
     */
    private static boolean storageAccessChecked = false;

    /**
     * retains a boolean to indicate if this activity was started from the launcher icon.
     */
    private boolean startedFromLauncher;

    /**
     * set to true if the device battery is charging, setting this to true will override the UI based on the device battery level
     */
    private boolean mBatteryCharging = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Binding must follow setContentView because the binder looks views up in the inflated
        // layout, and every later step here touches the bound buttons.
        ButterKnife.bind(this);
        mLocalStorage = SpikeApplication.getSpikeStorage();

        // A null bundle means a fresh creation; a recreation after rotation or a process restore
        // passes saved state, so onAppLaunch skips its cloud requests then.
        startedFromLauncher = (savedInstanceState == null);

        setOrientation();
        hideActionBar();
        // Results come back through onRequestPermissionsResult, which hands them to the same
        // PermissionManager.
        PermissionManager.getInstance().getDangerousPermissions(this);

        hideP2PIfNeeded();
        // The point-to-point button stays disabled on phones without a gyroscope.
        disableP2PIfNeeded();

        onAppLaunch();

        // Device-dependent buttons start hidden; they come back when onResume finds an override or
        // a stored calibration, or when a cloud calibration response reports one.
        hideUIForUnsupportedDevice();
        SpikeApplication.startSubscriptionEventHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connection state is polled from the client on each resume rather than relying only on
        // bus events.
        checkConnectionAndUpdateUI();
        checkStorageStateAndUpdateUI();
        enableSupportedDeviceModeIfApplicable();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A sticky registration also delivers the latest sticky event of each handled type, which
        // is why the calibration handlers remove their response after handling it.
        SpikeApplication.getEventBus().registerSticky(this);
    }

    @Override
    protected void onStop() {
        // Unregistering before super mirrors registering after super in onStart, so no handler
        // runs between stop and the next start.
        SpikeApplication.getEventBus().unregister(this);
        super.onStop();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().onRequestResult(this, requestCode, permissions, grantResults);
    }

    private void setOrientation() {
        // isTablet is a boolean resource: phones are locked to portrait, and tablets keep the
        // system's orientation handling.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void enableSupportedDeviceModeIfApplicable() {
        // Either an enabled override or a locally stored calibration is enough to show the capture
        // controls; otherwise they stay as onCreate or a calibration event left them.
        if (PreferencesHelper.unsupportedDeviceOverrideEnabled(this) || isLocalCalibrationAvailable()) {
            showUIForSupportedDevice();
        }
    }

    private boolean isLocalCalibrationAvailable() {
        // Any exception while reading storage counts as no calibration, so a storage error keeps
        // the controls hidden instead of crashing onResume.
        try {
            return mLocalStorage.getCalibrationForDevice() != null;
        } catch (Exception e) {
            Log.e(TAG, "Failed to read local calibration");
            return false;
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void hideP2PIfNeeded() {
        if (shouldHideP2P()) {
            mCaptureP2PButton.setVisibility(View.GONE);
        }
    }

    private void disableP2PIfNeeded() {
        mCaptureP2PButton.setEnabled(gyroAvailable());
    }

    private boolean shouldHideP2P() {
        return false;
    }

    private void hideActionBar() {
        // getActionBar returns null when the theme has no action bar, hence the check.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    private void hideUIForUnsupportedDevice() {
        mBtnDeviceConnection.setVisibility(View.GONE);
        mCaptureButton.setVisibility(View.GONE);
        mCaptureP2PButton.setVisibility(View.GONE);
    }

    private void showUIForSupportedDevice() {
        mBtnDeviceConnection.setVisibility(View.VISIBLE);
        mCaptureButton.setVisibility(View.VISIBLE);
        mCaptureP2PButton.setVisibility(View.VISIBLE);
    }

    private void checkConnectionAndUpdateUI() {
        SpikeBluetoothServiceClient spikeBluetoothServiceClient = ((SpikeApplication) getApplication()).getSpikeBluetoothServiceClient();
        // A client that does not exist yet is treated as disconnected.
        updateConnectionUI(spikeBluetoothServiceClient != null && spikeBluetoothServiceClient.isConnected());
    }

    private void checkStorageStateAndUpdateUI() {
        if(!storageAccessChecked){
            File captureDir = SpikeApplication.getDefaultSpikeCaptureRepositoryProvider().getFile();
            File imageDir = SpikeApplication.getDefaultSpikeImageRepositoryProvider().getFile();
            // A null directory from either repository means capture storage is missing, so the
            // event is tracked with the device model and the warning dialog is shown.
            if(captureDir == null || imageDir == null){
                SpikeAnalytics.trackEventStorageNotAvailable(Build.MODEL);
                // OK has no listener of its own, but any dismissal, OK included, fires the dismiss
                // listener, which finishes the activity and ends the process.
                new AlertDialog.Builder(this).setIcon(R.drawable.ic_warning_black_48dp).setTitle(R.string.storage_not_available_title).setMessage(R.string.storage_not_available_message).setPositiveButton(R.string.ok, null).setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        HomeActivity.this.finish();
                        System.exit(0);
                    }
                }).show();
            }
        }
        // Set even when the dialog is shown, so later resumes in the same process never repeat the
        // check.
        storageAccessChecked = true;
    }

    /**
     * Connected gives the neutral label colour, a visible battery icon and a hidden banner;
     * disconnected gives the error highlight and colour, no battery icon and a shown banner.
     */
    private void updateConnectionUI(boolean connected) {
        if (connected) {
            mBtnDeviceConnection.setText(getString(R.string.home_btn_connection_status_connected));
            mBtnDeviceConnection.setStateHighlightErr(false);
            mBtnDeviceConnection.setTextColor(getResources().getColor(R.color.textPrimary));
            mDeviceBatteryLevel.setVisibility(View.VISIBLE);
            mConnectionStateBanner.hide();
        } else {
            mBtnDeviceConnection.setText(getString(R.string.home_btn_connection_status_disconnected));
            mBtnDeviceConnection.setStateHighlightErr(true);
            mBtnDeviceConnection.setTextColor(getResources().getColor(R.color.controlErr));
            mDeviceBatteryLevel.setVisibility(View.GONE);
            mConnectionStateBanner.show();
        }
    }

    public void onEventMainThread(SpikeDeviceInfoChangeEvent spikeDeviceInfoChangeEvent) {

        SpikeBluetoothServiceClient client = ((SpikeApplication) getApplication()).getSpikeBluetoothServiceClient();
        SpikeDevice connectedSpikeDevice = client.getConnectedSpikeDevice();
        // Only a non-null connected device is reported to analytics, with its name and serial
        // number.
        if (connectedSpikeDevice != null) {
            SpikeAnalytics.trackDeviceConnect(connectedSpikeDevice.getName(), connectedSpikeDevice.getSerialNumber());
        }
    }

    private void onAppLaunch() {
        // Cloud requests go out only on a fresh creation, not on recreation.
        if (startedFromLauncher) {

            if (SpikeApplication.isSMP()) {
                SpikeApplication.getEventBus().post(new UpdateMaterialDataRequest());
                // The subscription refresh also needs a logged-in cloud account; material data is
                // requested either way.
                if (Cloud.loggedIn(this)){
                    SpikeApplication.getEventBus().post(new UpdateSubscriptionRequest());
                }
            }
        }
    }

    public void onDeviceConnectionBtnPressed(View view) {
        IntentHelper.launchBluetoothScanActivity(this);
    }

    public void onCaptureBtnPressed(View view) {
        Intent intent = CaptureActivity.createPhotoCaptureIntent(this);
        startActivityIfLaserConnectedScanOtherwise(intent);
    }

    /**
     * Called by the binder's debounced listener rather than through a View-taking handler, so it
     * has no parameter.
     */
    public void OnClickCapturePointToPoint(){
        Intent pointToPointIntent = CaptureActivity.createPointToPointIntent(this);
        startActivityIfLaserConnectedScanOtherwise(pointToPointIntent);

    }

    public void onGalleryBtnPressed(View view) {
        IntentHelper.launchGalleryActivity(this);
    }

    public void onSettingsBtnPressed(View view) {
        IntentHelper.launchSettings(this, false);
    }

    public void onHelpBtnPressed(View view) {

        // The SMP branch opens an in-app screen; otherwise the tap is tracked and the quick start
        // web page opens in a browser.
        if (SpikeApplication.isSMP()) {
            Intent buyHelpIntent = new Intent(this, BuyHelpMoreActivity.class);
            startActivity(buyHelpIntent);
        } else {
            SpikeAnalytics.trackEventHelpButtonClicked();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website_quick_start_url)));
            startActivity(browserIntent);
        }
    }

    /**
     * Builds a new provider around the system sensor service on every call; gyroAvailable uses it
     * once during onCreate.
     */
    public SpikeSensorProvider getSensorProvider() {
        SensorManager manager = (SensorManager) SpikeApplication.getAppContext().getSystemService(SENSOR_SERVICE);
        return new RealSpikeSensorProvider(manager);
    }

    private boolean gyroAvailable() {
        boolean gyroAvailable;
        try {
            // tryGetGyro signals absence by throwing GyroMissingException, so a normal return
            // means a gyroscope exists.
            getSensorProvider().tryGetGyro();
            gyroAvailable = true;
        } catch (GyroMissingException e) {
            gyroAvailable = false;
        }
        return gyroAvailable;
    }

    /**
     * Capture screens need a connected laser; when it is disconnected the tap opens the Bluetooth
     * scan screen instead and the given intent is dropped.
     */
    private void startActivityIfLaserConnectedScanOtherwise(Intent intent) {
        SpikeApplication app = (SpikeApplication) getApplication();
        SpikeBluetoothServiceClient spikeBluetoothServiceClient = app.getSpikeBluetoothServiceClient();
        if (spikeBluetoothServiceClient.isConnected()) {
            startActivity(intent);
        } else {
            IntentHelper.launchBluetoothScanActivity(this);
        }
    }

    private void showUnsupportedDeviceWarning() {
        // Not cancellable, so the dialog closes only through OK or Learn more.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.alert_device_unsupported_title))
                .setMessage(getString(R.string.alert_device_unsupported_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), null)
                .setNeutralButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openSupportedDevicesInBrowser();
                    }
                })
                .show();
    }

    private void showNeedNetworkForCalibrationWarning() {
        // Shown instead of the unsupported warning when no calibration was found while offline.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.alert_no_network_access_for_calibration_title))
                .setMessage(getString(R.string.alert_no_network_access_for_calibration_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), null)
                .setNeutralButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openSupportedDevicesInBrowser();
                    }
                })
                .show();
    }

    private void openSupportedDevicesInBrowser() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_supported_device_list)));
        startActivity(browserIntent);
        // Finishing after the browser starts removes this screen, so going back from the browser
        // does not return here.
        finish();
    }

    public void onEventMainThread(UpdateCloudCalibrationForCameraSuccessResponse response){
        // Removing the sticky response first stops the next onStart registration from delivering
        // it again and repeating the UI change or warning.
        SpikeApplication.getEventBus().removeStickyEvent(response.getClass());
        if (response.isCalibrationAvailable()) {
            showUIForSupportedDevice();
            mDeviceCalibration = response.getDeviceCalibration();
            Log.d(TAG, "Device calibration found, updating UI");
        } else {
            // Without network, a missing calibration is reported as a connectivity problem; with
            // network, it means the camera is unsupported.
            if (!isNetworkAvailable()) {
                showNeedNetworkForCalibrationWarning();
            } else {
                showUnsupportedDeviceWarning();
                Log.d(TAG, "No device calibration found");
            }
        }
    }

    public void onEventMainThread(UpdateCloudCalibrationForCameraFailureResponse response){
        // A failed lookup is treated like a missing calibration.
        SpikeApplication.getEventBus().removeStickyEvent(response.getClass());
        Log.d(TAG, "No device calibration found");
        showUnsupportedDeviceWarning();
    }

    public void onEventMainThread(final DeviceConnectionStateChangedEvent e) {
        Log.d(TAG, "onEventMainThread: " + e.toString());
        // Only CONNECTED counts as connected; any other state shows the disconnected UI.
        updateConnectionUI(e.getConnectionState() == DeviceConnectionStateChangedEvent.ConnectionState.CONNECTED);
    }

    public void onEventMainThread(final DeviceBatteryLevelChangedEvent e) {
        // While charging, the charging icon wins and level updates are ignored until STATUS_OK
        // clears the flag; the level itself is read from the client, not from the event.
        if (!mBatteryCharging) {
            SpikeApplication app = (SpikeApplication) getApplication();
            SpikeBatteryLevel spikeBatteryLevel = app.getSpikeBluetoothServiceClient().getDeviceBatteryLevel();
            mDeviceBatteryLevel.setImageDrawable(getResources().getDrawable(spikeBatteryLevel.getDrawable()));
        }
    }

    public void onEventMainThread(SpikeDeviceStatusChangeEvent e) {
        switch (e.getStatus()) {

            case STATUS_BATTERY_CHARGING:
                // Setting the flag here stops battery level events from replacing the charging
                // icon.
                mBatteryCharging = true;
                mDeviceBatteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.ic_battery_charging));
                break;

            case STATUS_BATTERY_LOW:
            case STATUS_BATTERY_TEMP_FAULT:
            case STATUS_BATTERY_VOLTAGE_FAULT:
            case STATUS_LASER_FAULT:
                SpikeAnalytics.trackEventPopeyeDeviceStatusChange(e);
                // The tag lookup stops repeated fault statuses from stacking dialogs; a new one
                // appears only once the previous one is gone.
                if (getFragmentManager().findFragmentByTag("popeyeHardwareDialog") == null) {
                    HardwareFaultDialog.newInstance(e.getStatus()).show(getFragmentManager(), "popeyeHardwareDialog");
                }
                break;

            case STATUS_OK:
                // Clears the charging override; the icon changes back only at the next battery
                // level event.
                mBatteryCharging = false;
                break;
        }
    }
}
