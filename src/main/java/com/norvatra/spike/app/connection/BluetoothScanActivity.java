/*
 * Lists nearby BLE devices of the build's target types, lets the user pick one, and moves on to
 * the next screen once it connects. onCreate drops any current device connection, checks BLE
 * support and installs the list adapter. onResume registers on the event bus, re-reads which
 * workflow extra the launching intent carries, and then either starts scanning or asks to enable
 * Bluetooth. Scan results flow from the scan manager callback into the adapter. A tap asks the
 * service client to connect, and the connection event either opens the login or a capture screen,
 * or clears that row's spinner. The menu mirrors the Bluetooth and scanning state, so every change
 * calls invalidateOptionsMenu.
 */
package com.norvatra.spike.app.connection;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatra.spike.app.BuildConfig;
import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.captures.CaptureActivity;
import com.norvatra.spike.app.cloud.activities.LoginActivity;
import com.norvatra.spike.app.connection.events.DeviceConnectionStateChangedEvent;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.norvatra.spike.app.utils.activities.AbstractListActivity;
import com.norvatra.spikebluetooth.devices.SpikeDeviceType;
import com.norvatra.spikebluetooth.scanning.SpikeScanManager;

public class BluetoothScanActivity extends AbstractListActivity {
    /**
     * Intent extra keys that pick a workflow; only their presence is tested, never their values.
     */
    public static final String CLOUD_JOIN_CONNECT_WORKFLOW = "cloudjoinworkflow";
    public static final String PARTNER_CAPTURE_SINGLE_WORKFLOW = "partnercapturesingle";
    public static final String PARTNER_CAPTURE_P2P_WORKFLOW = "partnercapturep2p";
    public static final String PARTNER_CAPTURE_MANY_WORKFLOW = "partnercapturemany";
    public static final String PARTNER_CAPTURE_FULL_MEASURE_WORKFLOW = "partnercapturemeasure";
    public static final String PARTNER_CAPTURE_ALIGN_WORKFLOW = "partnercapturealign";
    private static final String TAG = BluetoothScanActivity.class.getSimpleName();
    /**
     * Request code for the enable-Bluetooth prompt, matched in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Resolved once, when the class loads, from the type names in the build configuration.
     */
    private static final SpikeDeviceType[] TARGET_DEVICE_TYPES =
            SpikeBluetoothServiceClient.deviceTypesFromTypeNames(BuildConfig.TARGET_DEVICES);

    /**
     * Workflow flags, recomputed on every resume from the intent; more than one may be true, and
     * the connection handler decides which ones win.
     */
    private boolean mUserCloudWorkflow;
    private boolean mPartnerCaptureSingle;
    private boolean mPartnerCaptureMany;
    private boolean mPartnerCaptureMeasure;
    private boolean mPartnerCaptureAlignOnly;
    private boolean mPartnerCaptureP2P;

    private TextView mListEmptyView;

    private LeDeviceListAdapter mLeDeviceListAdapter;
    private boolean mScanning;

    private SpikeScanManager spikeScanManager;
    private SpikeBluetoothServiceClient spikeBluetoothServiceClient;
    /**
     * Set when the user declines the enable prompt, so that the following onResume shows a hint
     * instead of prompting again in a loop.
     */
    private boolean mUserSelectedNoBluetooth;

    /**
     * Forwards each result to the adapter; the device type argument is ignored because the scan is
     * already limited to the target types.
     */
    private SpikeScanManager.SpikeScanCallback scanCallback = new SpikeScanManager.SpikeScanCallback() {
        @Override
        public void onScanResult(int deviceType, BluetoothDevice device, int rssi) {
            BluetoothScanActivity.this.onDeviceScanResult(device, rssi);
        }
    };

    /**
     * Activity lifecycle stuff
     * ------------------------
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_scan);

        setOrientation();

        initActionBar();

        // the empty view that displays scanning or no devices found
        mListEmptyView = (TextView) findViewById(android.R.id.empty);
        // Reset on each creation, so a fresh instance prompts for Bluetooth again.
        mUserSelectedNoBluetooth = false;

        spikeBluetoothServiceClient = ((SpikeApplication) getApplication()).getSpikeBluetoothServiceClient();

        // Drops any existing device connection, so the list starts with no device connected.
        spikeBluetoothServiceClient.disconnectDevice();

        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        checkBluetoothAvailability();

        spikeScanManager = spikeBluetoothServiceClient.getScanManager();

        mLeDeviceListAdapter = new LeDeviceListAdapter(this);
        setListAdapter(mLeDeviceListAdapter);
    }

    /**
     * True only when the extras bundle exists and contains the key; an intent with no extras
     * clears the flag.
     */
    private void checkForCloudJoinWorkflow() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(CLOUD_JOIN_CONNECT_WORKFLOW)) {
            mUserCloudWorkflow = true;
        } else {
            mUserCloudWorkflow = false;
        }
    }

    private void checkForPartnerSingleWorkflow() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(PARTNER_CAPTURE_SINGLE_WORKFLOW)) {
            mPartnerCaptureSingle = true;
        } else {
            mPartnerCaptureSingle = false;
        }
    }

    private void checkForPartnerManyWorkflow() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(PARTNER_CAPTURE_MANY_WORKFLOW)) {
            mPartnerCaptureMany = true;
        } else {
            mPartnerCaptureMany = false;
        }
    }

    private void checkForPartnerP2PWorkflow() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(PARTNER_CAPTURE_P2P_WORKFLOW)) {
            mPartnerCaptureP2P = true;
        } else {
            mPartnerCaptureP2P = false;
        }
    }

    private void checkForPartnerFullMeasureWorkflow() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(PARTNER_CAPTURE_FULL_MEASURE_WORKFLOW)) {
            mPartnerCaptureMeasure = true;
        } else {
            mPartnerCaptureMeasure = false;
        }
    }

    private void checkForPartnerAlignOnlyWorkflow() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(PARTNER_CAPTURE_ALIGN_WORKFLOW)) {
            mPartnerCaptureAlignOnly = true;
        } else {
            mPartnerCaptureAlignOnly = false;
        }
    }

    private void setOrientation() {
        // Phones are locked to portrait; tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        // Registered here and unregistered in onPause, so connection events only arrive while this
        // screen is in the foreground.
        SpikeApplication.getEventBus().register(this);

        // These run on every resume, so the flags always match the intent held at that moment.
        checkForCloudJoinWorkflow();
        checkForPartnerSingleWorkflow();
        checkForPartnerManyWorkflow();
        checkForPartnerP2PWorkflow();
        checkForPartnerFullMeasureWorkflow();
        checkForPartnerAlignOnlyWorkflow();

        // Check device support
        if (!spikeScanManager.isBluetoothEnabled()) {
            if (mUserSelectedNoBluetooth) {
                mListEmptyView.setText(getString(R.string.extra_hint));
            } else {
                launchEnableBluetoothIntent();
            }
        } else {
            mListEmptyView.setText(getString(R.string.bluetooth_connection));
            scanLeDevice(true);
        }

        // Rebuilds the menu so it shows the state chosen above.
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        // Scanning stops whenever the screen leaves the foreground; onResume starts it again.
        scanLeDevice(false);
        SpikeApplication.getEventBus().unregister(this);
        super.onPause();
    }

    @SuppressWarnings("ConstantConditions")
    private void initActionBar() {
        // The styled title is applied only when an action bar exists and the application reports
        // SMP.
        if (getActionBar() != null && SpikeApplication.isSMP()) {
            SpannableString actionBarTitle = TypefaceHelper.getInstance().getTypefaceSpan(getString(R.string.action_bar_typeface), getTitle());
            getActionBar().setTitle(actionBarTitle);
        }
    }

    /**
     * Check if bluetooth is available on the device
     * Specifically checks for Android BLE available and a Bluetooth adapter.
     */
    private void checkBluetoothAvailability() {
        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "BLE not supported", Toast.LENGTH_SHORT).show();
            // leave
            finish();
        } else {
            // Initializes a Bluetooth adapter.  For API level 18 and above this is the only way to obtain adapter
            final BluetoothManager adapterManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            // A null adapter means the hardware has no Bluetooth at all, which also closes the
            // activity.
            BluetoothAdapter adapter = adapterManager.getAdapter();
            // Checks if Bluetooth is supported on the device.
            if (adapter == null) {
                Toast.makeText(this, "Bluetooth not supported", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
    }

    /**
     * Bluetooth Device Scanning and Connecting
     * --------------------------------------------------
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate menu resource file
        getMenuInflater().inflate(R.menu.bluetooth_scan_menu, menu);

        // A disabled adapter takes precedence over scanning state; if the manager is still null,
        // the choice falls through to mScanning.
        if (spikeScanManager != null && !spikeScanManager.isBluetoothEnabled()) {
            showMenuBluetoothDisabled(menu);
        } else if (!mScanning) {
            showMenuBluetoothEnabledAndNotScanning(menu);
        } else {
            showMenuBluetoothScanning(menu);
        }

        return true;
    }

    /**
     * Exactly one of enable, stop and scan is visible in each state; the refresh item shows a
     * progress view only while scanning.
     */
    private void showMenuBluetoothEnabledAndNotScanning(Menu menu) {
        menu.findItem(R.id.menu_enable).setVisible(false);
        menu.findItem(R.id.menu_stop).setVisible(false);
        menu.findItem(R.id.menu_scan).setVisible(true);
        menu.findItem(R.id.menu_refresh).setActionView(null);
    }

    private void showMenuBluetoothDisabled(Menu menu) {
        // Show bluetooth off
        menu.findItem(R.id.menu_enable).setVisible(true);
        menu.findItem(R.id.menu_stop).setVisible(false);
        menu.findItem(R.id.menu_scan).setVisible(false);
        menu.findItem(R.id.menu_refresh).setActionView(null);
    }

    private void showMenuBluetoothScanning(Menu menu) {
        // Show Scanning
        menu.findItem(R.id.menu_enable).setVisible(false);
        menu.findItem(R.id.menu_stop).setVisible(true);
        menu.findItem(R.id.menu_scan).setVisible(false);
        // The progress layout becomes the refresh item's action view and acts as a spinner.
        menu.findItem(R.id.menu_refresh).setActionView(R.layout.actionbar_progress);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True is returned for every item, including ids not handled here.
        switch (item.getItemId()) {
            case R.id.menu_enable:
                launchEnableBluetoothIntent();
                break;
            case R.id.menu_scan:
                scanLeDevice(true);
                break;
            case R.id.menu_stop:
                scanLeDevice(false);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    private void launchEnableBluetoothIntent() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android delivers this before onResume, so a decline recorded here is already visible
        // when onResume checks mUserSelectedNoBluetooth.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                scanLeDevice(true);
            } else {
                mUserSelectedNoBluetooth = true;
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position comes from the list, so it indexes the adapter's current entries.
        final BluetoothDevice device = mLeDeviceListAdapter.getDevice(position);
        if (device == null) {
            Log.e(TAG, "Failed to connect to device");
            return;
        }
        // The service client registration is ensured before the connect request.
        spikeBluetoothServiceClient.registerIfRequired();
        // Marking the row as connecting shows its spinner, disables every row, and keeps the entry
        // from being pruned as stale.
        mLeDeviceListAdapter.setConnectionState(device, true);
        connectToDevice(device);
    }

    private void launchCloudJoinActivity() {
        Log.d(TAG, "Relaunching cloud join activity...");
        Intent intent = new Intent(this, LoginActivity.class);
        // Passes false for formModeLogin to the login screen.
        intent.putExtra("formModeLogin", false);
        // Clear the activities above the login screen instead of stacking a new one
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void connectToDevice(BluetoothDevice device) {
        // The connection request carries only the device's address string.
        spikeBluetoothServiceClient.connectDevice(device.getAddress());
    }

    /**
     * The event bus calls this on the main thread while the activity is registered. A CONNECTED
     * state routes onward and closes this screen; any other state clears the connecting mark for
     * that address.
     */
    public void onEventMainThread(DeviceConnectionStateChangedEvent event) {
        if (event.getConnectionState() == DeviceConnectionStateChangedEvent.ConnectionState.CONNECTED) {

            // The cloud flag is tested on its own, so both the login screen and a capture screen
            // can start if both extras are present.
            if (mUserCloudWorkflow) {
                launchCloudJoinActivity();
            }

            // Only the first set partner flag counts, in the order single, many, point-to-point,
            // full measure, align only.
            if (mPartnerCaptureSingle) {
                startActivity(CaptureActivity.createPartnerCaptureSingleIntent(BluetoothScanActivity.this));
            } else if (mPartnerCaptureMany) {
                startActivity(CaptureActivity.createPartnerCaptureManyIntent(BluetoothScanActivity.this));
            } else if (mPartnerCaptureP2P) {
                startActivity(CaptureActivity.createPartnerPointToPointIntent(BluetoothScanActivity.this));
            } else if (mPartnerCaptureMeasure) {
                startActivity(CaptureActivity.createPartnerCaptureFullMeasureIntent(this));
            } else if (mPartnerCaptureAlignOnly) {
                startActivity(CaptureActivity.createPartnerCaptureAlignOnlyIntent(this));
            }

            // The screen closes after any connection, even when no workflow flag was set.
            finish();

        } else {
            // Lookup is by address; an unknown address leaves every row unchanged but still
            // refreshes the list.
            mLeDeviceListAdapter.setConnectionState(event.getDeviceAddress(), false);
        }
    }

    /**
     * Starting clears the list, and clear() stops the adapter's refresh timer; the first new
     * result starts it again. Stopping leaves the current entries in place.
     */
    public void scanLeDevice(final boolean enable) {
        if (enable) {
            mScanning = true;
            mLeDeviceListAdapter.clear();
            spikeScanManager.scanForSpikeDeviceTypes(TARGET_DEVICE_TYPES, scanCallback);
        } else {
            mScanning = false;
            spikeScanManager.stopScanning();
        }

        invalidateOptionsMenu();
    }

    /**
     * The adapter updates an entry with the same address or adds a new one, so repeated results
     * never duplicate rows.
     */
    private void onDeviceScanResult(BluetoothDevice device, int rssi) {
        mLeDeviceListAdapter.addDevice(device, rssi);
    }
}
