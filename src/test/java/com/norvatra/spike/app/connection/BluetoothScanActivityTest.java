/*
 * Drives BluetoothScanActivity against a StandInLaserDevice that is powered on before each test.
 * The scan lists the laser; tapping its row in the join workflow connects and moves on to
 * LoginActivity; and tapping a laser that has since powered off ends with the row's spinner hidden
 * and the row enabled again. Time passes only through idle, which advances the main looper so
 * scanning and connecting can complete. tearDown disconnects, so a connection made in one test
 * does not carry into the next.
 */
package com.norvatra.spike.app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.cloud.activities.LoginActivity;
import com.norvatra.spikebluetooth.standin.StandInLaserDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The scan screen against the stand-in laser: list, tap to connect and route on, a failed tap. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothScanActivityTest {

    private SpikeApplication mApp;
    private StandInLaserDevice mLaser;

    @Before
    public void setUp() {
        mApp = (SpikeApplication) RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) mApp.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())
                .setEnabled(true);
        // The BLE system feature is turned on so the scan screen finds the device able to scan.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        mLaser = new StandInLaserDevice(mApp, StandInLaserDevice.Model.POPEYE, "00:11:22:33:44:55", "Popeye");
        mLaser.powerOn();
        // A short idle after power-on lets the laser settle before any scan screen is opened.
        idle(100);
    }

    @After
    public void tearDown() {
        mApp.getSpikeBluetoothServiceClient().disconnectDevice();
        idle(100);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private BluetoothScanActivity openScanScreen(Intent intent) {
        ActivityController<BluetoothScanActivity> controller =
                Robolectric.buildActivity(BluetoothScanActivity.class, intent).setup();
        // 2.5 seconds of looper time gives the scan long enough to find the laser before the list
        // is read.
        idle(2500);
        return controller.get();
    }

    private static View row(BluetoothScanActivity activity) {
        ListView list = activity.getListView();
        // Row 0 is built fresh from the adapter with no convertView, so it reflects the adapter's
        // current state for that position.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void theScanListsTheLaser() {
        BluetoothScanActivity activity = openScanScreen(new Intent(mApp, BluetoothScanActivity.class));

        assertEquals(1, activity.getListView().getAdapter().getCount());
        assertEquals("Popeye", ((TextView) row(activity).findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void tappingTheLaserConnectsAndRoutesOnToTheCloudJoin() {
        BluetoothScanActivity activity = openScanScreen(new Intent(mApp, BluetoothScanActivity.class)
                .putExtra(BluetoothScanActivity.CLOUD_JOIN_CONNECT_WORKFLOW, true));

        shadowOf(activity.getListView()).performItemClick(0);
        idle(2000);

        assertTrue(mApp.getSpikeBluetoothServiceClient().isConnected());
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedTapClearsTheRowsSpinner() {
        BluetoothScanActivity activity = openScanScreen(new Intent(mApp, BluetoothScanActivity.class));
        // The laser is switched off after being listed, so its row is still there to tap but the
        // connection attempt fails.
        mLaser.powerOff();

        shadowOf(activity.getListView()).performItemClick(0);
        // Right after the tap, the row shows its progress spinner. The assert after idle checks
        // that the failure hides it again.
        assertEquals(View.VISIBLE, row(activity).findViewById(R.id.connection_progress).getVisibility());
        idle(2000);

        assertEquals(View.GONE, row(activity).findViewById(R.id.connection_progress).getVisibility());
        // The row must accept taps again after the failure, so the user can retry.
        assertTrue(activity.getListView().getAdapter().isEnabled(0));
    }
}
