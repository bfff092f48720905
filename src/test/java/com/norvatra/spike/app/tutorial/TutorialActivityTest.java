package com.norvatra.spike.app.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.home.BuyHelpMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The centre-laser tutorial, opened from Help, pages through to Done. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void theHelpTutorialPagesThroughToDone() {
        BuyHelpMoreActivity help = Robolectric.buildActivity(BuyHelpMoreActivity.class).setup().get();
        ListView list = help.findViewById(android.R.id.list);
        list.performItemClick(null, 6, 6);
        Intent started = shadowOf(help).getNextStartedActivity();

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, started).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.pager);
        View done = tutorial.findViewById(R.id.tutorial_done);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, done.getVisibility());

        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles.append(((TextView) pager.getChildAt(i).findViewById(R.id.tutorial_page_title)).getText()).append('|');
        }
        assertTrue(titles.toString(), titles.toString().contains(tutorial.getString(R.string.tutorial_center_laser_align_title) + "|"));
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertTrue(tutorial.isFinishing());
    }
}
