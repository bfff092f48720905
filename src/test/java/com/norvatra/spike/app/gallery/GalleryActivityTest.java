/*
 * Builds the gallery activity through its lifecycle and checks the tab strip's labels, and that
 * the first page's fragment is the local folder list. It then clicks the cloud tab and expects the
 * pager to switch and the cloud intro screen to start, since nobody is signed in during the test.
 */
package com.norvatra.spike.app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.pagerslidingtabstrip.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gallery shows its pages as tabs; the cloud tab asks a signed-out user to log in or join. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Test
    public void tabsNameThePagesAndTheCloudTabAsksForALogin() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        PagerSlidingTabStrip tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.viewpager);

        // Three tabs exist, though only the first two labels are checked here.
        assertEquals(3, tabs.getChildCount());
        assertEquals("Local", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Cloud", ((TextView) tabs.getChildAt(1)).getText().toString());
        // FragmentPagerAdapter tags each page's fragment with the pager id and the position.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")
                instanceof LocalFoldersListFragment);

        tabs.getChildAt(1).performClick();
        // Idling the main looper runs the work queued by the click, which switches the page and
        // launches the next activity.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(GalleriesPagerAdapter.GALLERY_TAB_CLOUD, pager.getCurrentItem());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.norvatra.spike.app.cloud.activities.CloudIntroActivity", next.getComponent().getClassName());
    }
}
