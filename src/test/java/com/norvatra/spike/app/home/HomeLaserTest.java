/*
 * Checks that the home screen's connection button follows a laser's connection and that a laser
 * fault reported by the device brings up the hardware fault dialog. Setup enables the Bluetooth
 * adapter, powers on a StandInLaserDevice and builds the home screen, advancing the main looper
 * between steps. Teardown disconnects the client and clears the sticky status event, so each test
 * starts disconnected.
 */
package com.norvatra.spike.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.connection.events.SpikeDeviceStatusChangeEvent;
import com.norvatra.spikebluetooth.standin.StandInLaserDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The home screen shows the laser the app connects to, and the faults it reports. */
@RunWith(RobolectricTestRunner.class)
public class HomeLaserTest {

    private SpikeApplication mApp;
    private StandInLaserDevice mLaser;
    private HomeActivity mHome;

    @Before
    public void setUp() {
        mApp = (SpikeApplication) RuntimeEnvironment.getApplication();
        // The Bluetooth adapter is switched on so the app can reach the laser.
        shadowOf(((BluetoothManager) mApp.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())
                .setEnabled(true);
        // A laser of the POPEYE model, with the address the tests connect to and the name
        // "Popeye".
        mLaser = new StandInLaserDevice(mApp, StandInLaserDevice.Model.POPEYE, "00:11:22:33:44:55", "Popeye");
        mLaser.powerOn();
        // Lets the power-on work run before the home screen is built.
        idle(100);
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(100);
    }

    @After
    public void tearDown() {
        // Disconnecting here keeps a connection made in one test from carrying into the next.
        mApp.getSpikeBluetoothServiceClient().disconnectDevice();
        idle(100);
        // The sticky status event would otherwise give the next home screen the last test's
        // connection state.
        SpikeApplication.getEventBus().removeStickyEvent(SpikeDeviceStatusChangeEvent.class);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by the given time, running what falls due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String connectionButtonText() {
        return ((TextView) mHome.findViewById(R.id.btn_connection)).getText().toString();
    }

    @Test
    public void theConnectionButtonShowsTheConnectedLaser() {
        assertEquals(mApp.getString(R.string.home_btn_connection_status_disconnected), connectionButtonText());

        mApp.getSpikeBluetoothServiceClient().connectDevice(mLaser.getAddress());
        // Two seconds of looper time for the connection to finish and reach the home screen.
        idle(2000);

        assertEquals(mApp.getString(R.string.home_btn_connection_status_connected), connectionButtonText());
    }

    @Test
    public void aLaserFaultShowsTheHardwareFaultDialog() {
        mApp.getSpikeBluetoothServiceClient().connectDevice(mLaser.getAddress());
        idle(2000);

        // A laser fault status is sent from the device to the connected app.
        mLaser.reportStatus(StandInLaserDevice.STATUS_LASER_FAULT);
        idle(500);

        // The dialog is looked up by its tag in the activity's framework fragment manager.
        DialogFragment dialog = (DialogFragment) mHome.getFragmentManager().findFragmentByTag("popeyeHardwareDialog");
        assertNotNull(dialog);
        assertEquals(mApp.getString(R.string.hardware_fault_laser),
                shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString());
        // After the fault the connection button shows disconnected again.
        assertEquals(mApp.getString(R.string.home_btn_connection_status_disconnected), connectionButtonText());
    }
}
