/*
 * Checks where the cloud intro screen sends the user. gotologin starts LoginActivity in login mode
 * and finishes the intro. gotojoin, with no laser connected, starts BluetoothScanActivity marked
 * for the join workflow. Neither target is actually launched; the tests read the next started
 * intent from Robolectric's shadow.
 */
package com.norvatra.spike.app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norvatra.spike.app.cloud.activities.CloudIntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cloud intro hands over to the login form, or to the laser scan before joining. */
@RunWith(RobolectricTestRunner.class)
public class CloudIntroActivityTest {

    @Test
    public void loginOpensTheLoginForm() {
        CloudIntroActivity activity = Robolectric.buildActivity(CloudIntroActivity.class).setup().get();

        // The click handler is called directly, with null in place of the clicked view.
        activity.gotologin(null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.norvatra.spike.app.cloud.activities.LoginActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("formModeLogin", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void joinWithoutAConnectedLaserScansForOneFirst() {
        CloudIntroActivity activity = Robolectric.buildActivity(CloudIntroActivity.class).setup().get();

        activity.gotojoin(null);

        // No laser was connected in this test, so the join path has to go through the scan screen
        // first.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.norvatra.spike.app.connection.BluetoothScanActivity", next.getComponent().getClassName());
        // Only the presence of cloudjoinworkflow is checked, not its value.
        assertTrue(next.hasExtra("cloudjoinworkflow"));
    }
}
