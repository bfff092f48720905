/*
 * Checks the capture display screen, started with an intent that names the shown capture's path
 * and carries the list of captures to page through. One test confirms a delete from the menu and
 * expects the screen to finish with storage left empty. The other starts on the first of two
 * captures, checks that the action bar title is that capture's time, pages to the second and
 * expects the title to follow. After each step that posts work, the main looper is idled so the
 * screen's results are visible to the asserts.
 */
package com.norvatra.spike.app.gallery;

import static com.norvatra.spike.app.TestCaptures.store;
import static com.norvatra.spike.app.TestCaptures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.TestCaptures;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.utils.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** The capture display pager: the title follows the shown capture, and deleting it closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class GalleryDisplayActivityTest {

    @Test
    public void deleteFromTheDisplayRemovesTheCapture() throws Exception {
        // Stored in the "Roof" folder through the shared test helper, which hands back the
        // descriptor the intent needs.
        SpikeCaptureDescriptor capture = store("Roof");
        // The path picks the capture to show, and the list is what the pager pages through; here
        // the list holds only that capture.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryDisplayActivity.class)
                .putExtra(IntentHelper.EXTRA_SPIKE_CAPTURE_PATH, capture.getCapturePath())
                .putParcelableArrayListExtra(IntentHelper.EXTRA_SPIKE_CAPTURES_LIST,
                        new ArrayList<>(Collections.singletonList(capture)));
        // setup() drives the activity through create, start and resume, so its menu and pager
        // exist before the test acts.
        GalleryDisplayActivity activity = Robolectric.buildActivity(GalleryDisplayActivity.class, intent).setup().get();
        // Runs the work the activity posted to the main thread while it started, so the clicks
        // below reach a fully set up screen.
        shadowOf(Looper.getMainLooper()).idle();

        // Delete only asks for confirmation, so nothing is removed until the dialog's positive
        // button is clicked.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The delete finishes the screen, so the test waits for that before it reads storage.
        waitFor(activity::isFinishing);
        assertTrue(SpikeApplication.getSpikeStorage().allCaptures().isEmpty());
    }

    @Test
    public void swipingToAnotherCaptureShowsItsTime() throws Exception {
        SpikeCaptureDescriptor first = store("Roof");
        SpikeCapture later = TestCaptures.read();
        // Moved one hour (3,600,000 ms) past the first capture, so the two expected titles differ.
        later.updateTimestamp(new Date(first.getCreatedAt().getTime() + 3600000));
        // Created in the same folder as the first capture, giving the pager a second page with a
        // known time.
        SpikeCaptureDescriptor second = SpikeApplication.getSpikeStorage().createCaptureInFolder(later, "Roof");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryDisplayActivity.class)
                .putExtra(IntentHelper.EXTRA_SPIKE_CAPTURE_PATH, first.getCapturePath())
                .putParcelableArrayListExtra(IntentHelper.EXTRA_SPIKE_CAPTURES_LIST, new ArrayList<>(Arrays.asList(first, second)));
        GalleryDisplayActivity activity = Robolectric.buildActivity(GalleryDisplayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The display title's format, pinned to US month names so the assert does not depend on
        // the machine's locale.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, HH:mm", Locale.US);
        assertEquals(format.format(first.getCreatedAt()), activity.getActionBar().getTitle().toString());

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // The page change reaches the title through the main looper, so it is idled before the
        // title is read again.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(format.format(second.getCreatedAt()), activity.getActionBar().getTitle().toString());
    }
}
