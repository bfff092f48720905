/*
 * Opens the laser calibration screen and checks that it shows the current laser distance, adjusts
 * offsets from its buttons and stores them. The data manager singleton is cleared first so the
 * activity builds one for this test's application. A fresh screen without a connected laser first
 * starts the Bluetooth scan screen. A distance pushed through JNIHelper appears on the screen
 * after real time passes and the main looper is idled.
 */
package com.norvatra.spike.app.calibration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.data.SpikeDataManager;
import com.norvatra.spike.app.preferences.PreferencesHelper;
import com.norvatra.spike.app.utils.JNIHelper;
import com.norvatra.spike.app.utils.UnitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LaserCalibrationActivityTest {

    /**
     * Without this reset, a manager left by an earlier test in the same JVM would keep that test's
     * application and readings.
     */
    @Before
    public void setUp() throws Exception {
        // The data manager is a process-wide singleton: make one for this test's application
        Field instance = SpikeDataManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void showsDistanceMovesAndSavesTheOffset() throws Exception {
        // The application binds its laser connection service
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<LaserCalibrationActivity> controller =
                Robolectric.buildActivity(LaserCalibrationActivity.class).setup();
        LaserCalibrationActivity activity = controller.get();
        // No laser connected yet: the scan screen is opened on top
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.norvatra.spike.app.connection.BluetoothScanActivity", scan.getComponent().getClassName());

        TextView distance = activity.findViewById(R.id.distance_display);
        // The reading reaches the view only after the 300 ms of real time let the background
        // update run and the idle executes what it posted to the main looper.
        JNIHelper.getInstance().updateLaserData(2.5);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UnitHelper.getLengthForDisplay(2.5), distance.getText().toString());

        View positiveX = findButton(activity, R.string.laser_alignment_positive_x);
        // Two clicks on the positive-x button yield an x offset of 10 and leave y at 0.
        positiveX.performClick();
        positiveX.performClick();
        assertEquals("x: 10, y: 0", ((TextView) activity.findViewById(R.id.tv_offsets_display)).getText().toString());
        // The saved offsets are expected to be an x and y pair.
        int[] saved = PreferencesHelper.getCameraAlignmentOffsets(activity);
        assertEquals(2, saved.length);

        // Back goes up to the parent named in the manifest (it throws when there is none)
        activity.onBackPressed();
        controller.pause();
    }

    /**
     * Finds a view by its displayed text. It throws IndexOutOfBoundsException when no view shows
     * that string and returns the first match when several do.
     */
    private static View findButton(LaserCalibrationActivity activity, int textId) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
