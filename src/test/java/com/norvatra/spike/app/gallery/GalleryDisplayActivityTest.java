package com.norvatra.spike.app.gallery;

import static com.norvatra.spike.app.TestCaptures.store;
import static com.norvatra.spike.app.TestCaptures.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.utils.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;

/** The capture display pager: deleting the shown capture removes it and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class GalleryDisplayActivityTest {

    @Test
    public void deleteFromTheDisplayRemovesTheCapture() throws Exception {
        SpikeCaptureDescriptor capture = store("Roof");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryDisplayActivity.class)
                .putExtra(IntentHelper.EXTRA_SPIKE_CAPTURE_PATH, capture.getCapturePath())
                .putParcelableArrayListExtra(IntentHelper.EXTRA_SPIKE_CAPTURES_LIST,
                        new ArrayList<>(Collections.singletonList(capture)));
        GalleryDisplayActivity activity = Robolectric.buildActivity(GalleryDisplayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(activity::isFinishing);
        assertTrue(SpikeApplication.getSpikeStorage().allCaptures().isEmpty());
    }
}
