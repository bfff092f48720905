/*
 * Tests the home screen: its capture buttons stay hidden until a device calibration is stored or a
 * cloud calibration response arrives, each button starts its screen, and missing storage brings up
 * a dialog. Tests that need the normal screen first mark external storage mounted and grant both
 * storage permissions. The setup resets the once-per-process storage check and clears the sticky
 * calibration response from the shared event bus, so no test sees another's state.
 */
package com.norvatra.spike.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.events.cloud.UpdateCloudCalibrationForCameraSuccessResponse;
import com.norvatra.spike.app.models.DeviceCalibration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The home screen: calibration gate, its buttons, the storage check. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        // The storage check runs once per process; each test is a fresh start.
        ReflectionHelpers.setStaticField(HomeActivity.class, "storageAccessChecked", false);
        // Sticky events stay on the bus and reach later subscribers, so a response posted by one
        // test would otherwise show the buttons in the next.
        SpikeApplication.getEventBus().removeStickyEvent(UpdateCloudCalibrationForCameraSuccessResponse.class);
    }

    /**
     * Mounted storage and both permissions let the storage check pass, so no storage dialog covers
     * the screen.
     */
    private static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void captureButtonsShowOnceACalibrationIsStored() throws Exception {
        grantStorage();
        HomeActivity fresh = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With no calibration stored the capture button is hidden.
        assertEquals(View.GONE, fresh.findViewById(R.id.btn_capture).getVisibility());

        SpikeApplication.getSpikeStorage().setDeviceCalibration(new DeviceCalibration("m", "M", 60.0, 45.0, true));
        // A new activity is built so it reads the stored calibration during its own setup.
        HomeActivity calibrated = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, calibrated.findViewById(R.id.btn_capture).getVisibility());
        assertEquals(View.VISIBLE, calibrated.findViewById(R.id.btn_connection).getVisibility());
    }

    @Test
    public void freshInstallShowsTheCaptureButtonsWhenTheCalibrationRequestAnswers() {
        grantStorage();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.btn_capture_p2p).getVisibility());

        // Posted sticky, so the home screen gets the response even though it was set up before the
        // post.
        SpikeApplication.getEventBus().postSticky(new UpdateCloudCalibrationForCameraSuccessResponse(
                new DeviceCalibration("m", "M", 60.0, 45.0, true), true));
        // The event is handled on the main thread, so the looper is idled before the buttons are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_capture).getVisibility());
    }

    @Test
    public void eachButtonStartsItsScreen() {
        grantStorage();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each row pairs a button id, stored as a string to fit the array, with the class name
        // that button must start.
        String[][] buttons = {
                {String.valueOf(R.id.btn_connection), "com.norvatra.spike.app.connection.BluetoothScanActivity"},
                {String.valueOf(R.id.btn_capture), "com.norvatra.spike.app.connection.BluetoothScanActivity"},
                {String.valueOf(R.id.btn_gallery), "com.norvatra.spike.app.gallery.GalleryActivity"},
                {String.valueOf(R.id.btn_settings), "com.norvatra.spike.app.preferences.PreferencesActivity"},
        };
        for (String[] button : buttons) {
            home.findViewById(Integer.parseInt(button[0])).performClick();
            // getNextStartedActivity takes each started intent off the queue, so every click is
            // checked against its own intent.
            assertEquals(button[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.btn_help).performClick();
        Intent help = shadowOf(home).getNextStartedActivity();
        // The help button opens the help screen when isSMP() is true, and otherwise a view intent
        // whose data is the quick-start URL.
        if (SpikeApplication.isSMP()) {
            assertEquals(BuyHelpMoreActivity.class.getName(), help.getComponent().getClassName());
        } else {
            assertEquals(home.getString(R.string.website_quick_start_url), help.getDataString());
        }
    }

    @Test
    public void missingStorageShowsItsDialog() {
        // grantStorage is not called, so the storage check fails and its dialog shows.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(home.getString(R.string.storage_not_available_title), shadowOf(dialog).getTitle().toString());
    }
}
