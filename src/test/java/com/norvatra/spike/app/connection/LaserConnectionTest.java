/*
 * Exercises the app's laser link through SpikeBluetoothServiceClient and the event bus, against a
 * StandInLaserDevice. It covers connecting and failing to connect, reconnecting on register,
 * detection requested before connecting, distances, battery buckets, faults, device info, the
 * capture screen's reaction to a dropped link, skip distance, and service teardown. setUp enables
 * the Bluetooth adapter, takes the client from SpikeApplication and registers a Recorder that
 * appends connection, distance and status events to mEvents; tests read them back by type through
 * events and lastConnectionEvent. tearDown disconnects, unregisters the recorder and removes the
 * sticky status events. All timing goes through idle, which advances Robolectric's main looper
 * instead of sleeping.
 */
package com.norvatra.spike.app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.captures.CaptureActivity;
import com.norvatra.spike.app.captures.SpikeBatteryLevel;
import com.norvatra.spike.app.connection.events.DeviceConnectionStateChangedEvent;
import com.norvatra.spike.app.connection.events.DeviceLaserDistanceChangedEvent;
import com.norvatra.spike.app.connection.events.SpikeBluetoothStatus8Event;
import com.norvatra.spike.app.connection.events.SpikeDeviceStatusChangeEvent;
import com.norvatra.spike.app.data.SpikeDataManager;
import com.norvatra.spike.app.preferences.AboutDeviceActivity;
import com.norvatra.spike.app.preferences.PreferencesHelper;
import com.norvatra.spike.app.utils.JNIHelper;
import com.norvatra.spikebluetooth.devices.SpikeDeviceStatus;
import com.norvatra.spikebluetooth.standin.StandInLaserDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's laser connection as the application wires it: SpikeApplication binds the connection
 * service, whose client talks to the library service and, through the GATT stack, to the
 * stand-in laser.
 */
@RunWith(RobolectricTestRunner.class)
public class LaserConnectionTest {

    /**
     * This address is used both to create the laser and to call connectDevice, and is expected
     * back in events and preferences.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    private SpikeApplication mApp;
    private SpikeBluetoothServiceClient mClient;
    /**
     * Recorder appends events here in arrival order, so the last element of a filtered list is the
     * latest event of that type.
     */
    private final List<Object> mEvents = new ArrayList<>();

    /** Receives the app's connection events on the bus. */
    public class Recorder {
        public void onEvent(DeviceConnectionStateChangedEvent event) {
            mEvents.add(event);
        }

        public void onEvent(DeviceLaserDistanceChangedEvent event) {
            mEvents.add(event);
        }

        public void onEvent(SpikeDeviceStatusChangeEvent event) {
            mEvents.add(event);
        }

        public void onEvent(SpikeBluetoothStatus8Event event) {
            mEvents.add(event);
        }
    }

    private final Recorder mRecorder = new Recorder();

    @Before
    public void setUp() {
        mApp = (SpikeApplication) RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) mApp.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())
                .setEnabled(true);
        // Idling lets the application bind its connection service before the client is fetched and
        // checked for null.
        idle(100);
        mClient = mApp.getSpikeBluetoothServiceClient();
        assertNotNull(mClient);
        // The recorder is registered only after setup's own idle, so events from the application's
        // start-up are not recorded.
        SpikeApplication.getEventBus().register(mRecorder);
    }

    @After
    public void tearDown() {
        mClient.disconnectDevice();
        idle(100);
        SpikeApplication.getEventBus().unregister(mRecorder);
        // Sticky events stay on the bus after they are posted. Removing them keeps a later test's
        // registration from receiving this test's status.
        SpikeApplication.getEventBus().removeStickyEvent(SpikeDeviceStatusChangeEvent.class);
        SpikeApplication.getEventBus().removeStickyEvent(SpikeBluetoothStatus8Event.class);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Powers on a laser at ADDRESS without connecting, for tests that control when, or whether,
     * the connection happens.
     */
    private StandInLaserDevice laser(StandInLaserDevice.Model model) {
        StandInLaserDevice laser = new StandInLaserDevice(mApp, model, ADDRESS, "Laser");
        laser.powerOn();
        return laser;
    }

    /**
     * Connects and asserts success at once, so a link that never comes up fails here rather than
     * in a later, less clear assert.
     */
    private StandInLaserDevice connectedLaser(StandInLaserDevice.Model model) {
        StandInLaserDevice laser = laser(model);
        mClient.connectDevice(ADDRESS);
        idle(2000);
        assertTrue(mClient.isConnected());
        return laser;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> events(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object event : mEvents) {
            if (type.isInstance(event)) {
                found.add((T) event);
            }
        }
        return found;
    }

    private DeviceConnectionStateChangedEvent lastConnectionEvent() {
        List<DeviceConnectionStateChangedEvent> found = events(DeviceConnectionStateChangedEvent.class);
        // This throws if no connection event was recorded; callers use it only after a connect or
        // disconnect has been driven.
        return found.get(found.size() - 1);
    }

    @Test
    public void connectingPostsConnectedWithTheDeviceAddress() {
        connectedLaser(StandInLaserDevice.Model.POPEYE);

        assertEquals(DeviceConnectionStateChangedEvent.ConnectionState.CONNECTED, lastConnectionEvent().getConnectionState());
        assertEquals(ADDRESS, lastConnectionEvent().getDeviceAddress());
        // A successful connection also stores its address as the last used device, which
        // registeringAgainReconnectsToTheLastDevice relies on.
        assertEquals(ADDRESS, PreferencesHelper.getLastUsedDeviceAddress());
    }

    @Test
    public void aFailedConnectionNamesTheDeviceItWasMeantFor() {
        StandInLaserDevice laser = laser(StandInLaserDevice.Model.POPEYE);
        // The laser is powered off before connecting, so the attempt fails, yet the DISCONNECTED
        // event still carries the address that was requested.
        laser.powerOff();

        mClient.connectDevice(ADDRESS);
        idle(2000);

        assertFalse(mClient.isConnected());
        assertEquals(DeviceConnectionStateChangedEvent.ConnectionState.DISCONNECTED, lastConnectionEvent().getConnectionState());
        assertEquals(ADDRESS, lastConnectionEvent().getDeviceAddress());
    }

    @Test
    public void registeringAgainReconnectsToTheLastDevice() {
        connectedLaser(StandInLaserDevice.Model.POPEYE);
        mClient.disconnectDevice();
        idle(500);
        assertFalse(mClient.isConnected());

        // register alone brings the link back, using the last used address stored by the first
        // connection.
        mClient.register();
        idle(2000);

        assertTrue(mClient.isConnected());
    }

    @Test
    public void aLaserStartedBeforeTheConnectionRunsOnceConnected() {
        StandInLaserDevice laser = laser(StandInLaserDevice.Model.KAHU);
        // startDetection with nothing connected does not turn the laser on yet. It takes effect
        // once connectDevice succeeds, and stopDetection turns the laser off again.
        mClient.startDetection();
        assertFalse(laser.isLaserOn());

        mClient.connectDevice(ADDRESS);
        idle(2000);
        assertTrue(laser.isLaserOn());

        mClient.stopDetection();
        idle(500);
        assertFalse(laser.isLaserOn());
    }

    @Test
    public void aMeasuredDistanceReachesTheBusAndTheMeasurementCore() {
        StandInLaserDevice laser = connectedLaser(StandInLaserDevice.Model.POPEYE);
        mClient.startDetection();
        // aimAt makes the laser report 4.56. The bus event carries that distance with status 0,
        // and the JNI measurement core receives the same distance with a valid timestamp.
        laser.aimAt(4.56);
        idle(500);

        List<DeviceLaserDistanceChangedEvent> distances = events(DeviceLaserDistanceChangedEvent.class);
        DeviceLaserDistanceChangedEvent last = distances.get(distances.size() - 1);
        assertEquals(4.56, last.distance, 1e-9);
        assertEquals(0, last.status);
        assertEquals(4.56, JNIHelper.getInstance().getLaserDistance(), 1e-9);
        assertTrue(JNIHelper.getInstance().isLaserTimestampValid());
    }

    @Test
    public void batteryReportsFallIntoTheirBuckets() {
        StandInLaserDevice laser = connectedLaser(StandInLaserDevice.Model.POPEYE);

        // 62 maps to three quarters and 61 to half, so the boundary between those buckets lies
        // between the two values; 4 maps to none.
        laser.setBatteryLevel(62);
        idle(100);
        assertEquals(SpikeBatteryLevel.SpikeBatteryLevelThreeQuarters, mClient.getDeviceBatteryLevel());
        laser.setBatteryLevel(61);
        idle(100);
        assertEquals(SpikeBatteryLevel.SpikeBatteryLevelHalf, mClient.getDeviceBatteryLevel());
        laser.setBatteryLevel(4);
        idle(100);
        assertEquals(SpikeBatteryLevel.SpikeBatteryLevelNone, mClient.getDeviceBatteryLevel());
    }

    @Test
    public void aLaserFaultIsPostedAndDropsTheLink() {
        StandInLaserDevice laser = connectedLaser(StandInLaserDevice.Model.POPEYE);

        // A laser fault is posted as a status event carrying the device info read at connect time,
        // and the link is then dropped on both the client and the laser.
        laser.reportStatus(StandInLaserDevice.STATUS_LASER_FAULT);
        idle(500);

        List<SpikeDeviceStatusChangeEvent> statuses = events(SpikeDeviceStatusChangeEvent.class);
        assertEquals(SpikeDeviceStatus.STATUS_LASER_FAULT, statuses.get(statuses.size() - 1).getStatus());
        assertEquals("SN0001", statuses.get(statuses.size() - 1).getDeviceInfo().getSerialNumber());
        assertFalse(mClient.isConnected());
        assertFalse(laser.isConnected());
        assertEquals(DeviceConnectionStateChangedEvent.ConnectionState.DISCONNECTED, lastConnectionEvent().getConnectionState());
    }

    @Test
    public void theAboutScreenShowsTheInfoReadFromTheDevice() {
        StandInLaserDevice laser = laser(StandInLaserDevice.Model.POPEYE);
        // The arguments are, in order, serial, firmware, hardware and software, as the About text
        // asserted below shows.
        laser.setDeviceInfo("PE12345", "2.1.0", "C", "3.4");
        mClient.connectDevice(ADDRESS);
        idle(2000);

        AboutDeviceActivity about = Robolectric.buildActivity(AboutDeviceActivity.class).setup().get();
        idle(100);

        // The About text lists hardware, firmware, software and serial, with each line after the
        // first starting with a space.
        assertEquals("Hardware Version: C\n Firmware Version: 2.1.0\n Software Version: 3.4\n Serial number: PE12345",
                ((TextView) about.findViewById(R.id.deviceInfoTextView)).getText().toString());
        // Connecting also stores the serial number read from the device as the last connected
        // device id.
        assertEquals("PE12345", PreferencesHelper.getLastConnectedDeviceId(mApp));
    }

    /** The capture screen as the home screen opens it while the laser is connected. */
    private CaptureActivity openCaptureScreen() {
        // One data manager per process, as on a phone: drop the one an earlier test's app made
        ReflectionHelpers.setStaticField(SpikeDataManager.class, "mInstance", null);
        // A plain Activity is used as the home screen only to build the photo-capture intent.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                CaptureActivity.createPhotoCaptureIntent(home)).setup().get();
        // The looper is idled so the capture screen finishes starting before the test changes the
        // link.
        idle(500);
        return capture;
    }

    @Test
    public void aLaserSwitchedOffDuringACaptureShowsTheFaultAndIsForgotten() {
        StandInLaserDevice laser = connectedLaser(StandInLaserDevice.Model.POPEYE);
        CaptureActivity capture = openCaptureScreen();

        // The link drops with GATT status 8
        laser.powerOff();
        idle(2000);

        // The dropped link makes the capture screen show its status 8 dialog and clears the last
        // used address, unlike the scan-screen disconnect below, which keeps it.
        assertNotNull(capture.getFragmentManager().findFragmentByTag("bluetoothStatus8Dialog"));
        assertNull(PreferencesHelper.getLastUsedDeviceAddress());
    }

    @Test
    public void theKahuGetsItsSkipDistance() {
        StandInLaserDevice laser = connectedLaser(StandInLaserDevice.Model.KAHU);

        // Only the KAHU model is used here; 30 is expected to arrive unchanged on the laser.
        mClient.setSkipDistance(30);
        idle(100);

        assertEquals(30, laser.getSkipDistance());
    }

    @Test
    public void openingTheScanScreenDisconnectsWithoutAFault() {
        StandInLaserDevice laser = connectedLaser(StandInLaserDevice.Model.POPEYE);
        CaptureActivity capture = openCaptureScreen();

        // Opening the scan screen disconnects the laser itself. This is an ordinary disconnect, so
        // there is no status 8 dialog and the last used address is kept.
        Robolectric.buildActivity(BluetoothScanActivity.class).setup();
        idle(500);

        assertFalse(laser.isConnected());
        assertEquals(DeviceConnectionStateChangedEvent.ConnectionState.DISCONNECTED, lastConnectionEvent().getConnectionState());
        assertEquals(ADDRESS, lastConnectionEvent().getDeviceAddress());
        assertNull(capture.getFragmentManager().findFragmentByTag("bluetoothStatus8Dialog"));
        assertEquals(ADDRESS, PreferencesHelper.getLastUsedDeviceAddress());
    }

    @Test
    public void aDestroyedConnectionServiceReleasesItsBindingToTheLibraryService() {
        // A second SpikeConnectionService is created directly, and its unbinds are counted from
        // this point.
        ServiceController<SpikeConnectionService> service = Robolectric.buildService(SpikeConnectionService.class).create();
        idle(100);
        // The baseline is taken after create, so it already includes any unbinds that happened
        // earlier.
        int released = shadowOf(mApp).getUnboundServiceConnections().size();

        service.destroy();

        // Destroying the service adds exactly one released connection, its binding to the library
        // service.
        assertEquals(released + 1, shadowOf(mApp).getUnboundServiceConnections().size());
    }
}
