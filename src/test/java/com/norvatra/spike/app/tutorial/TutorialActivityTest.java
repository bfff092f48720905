package com.norvatra.spike.app.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.utils.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The alignment tutorial (photo measure's help) pages through its pages. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void theAlignmentTutorialPagesThroughToItsLastPage() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntentHelper.launchAlignmentTutorial(caller);
        Intent started = shadowOf(caller).getNextStartedActivity();

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, started).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());

        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, pager.getCurrentItem());
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles.append(((TextView) pager.getChildAt(i).findViewById(R.id.tutorial_page_title)).getText()).append('|');
        }
        assertTrue(titles.toString(), titles.toString().contains(tutorial.getString(R.string.tutorial_alignment_measure_title) + "|"));
    }
}
