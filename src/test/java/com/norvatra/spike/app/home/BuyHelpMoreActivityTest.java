/*
 * Checks that tapping the help screen's row at position 6 starts the tutorial screen. The tutorial
 * is then built from that intent and must show three pages with the centre-laser target title.
 */
package com.norvatra.spike.app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help screen's tutorial row opens the centre-laser tutorial with its pages. */
@RunWith(RobolectricTestRunner.class)
public class BuyHelpMoreActivityTest {

    @Test
    public void tutorialRowOpensTheCenterLaserTutorial() {
        BuyHelpMoreActivity help = Robolectric.buildActivity(BuyHelpMoreActivity.class).setup().get();
        ListView list = (ListView) help.findViewById(android.R.id.list);
        // Position 6 is passed as both the position and the row id.
        list.performItemClick(null, 6, 6);

        Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent so the tutorial reads the same extras the help screen
        // chose.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The title view found under the pager must show the centre-laser target title.
        assertEquals(tutorial.getString(R.string.tutorial_center_laser_target_title),
                ((TextView) pager.findViewById(R.id.tutorial_page_title)).getText().toString());
    }
}
