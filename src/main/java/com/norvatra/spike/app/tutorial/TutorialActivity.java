/*
 * Chooses a title and three resource arrays (background images, page titles, page messages) from
 * the tutorial extra and hands them to the pager adapter. It then attaches the adapter to the
 * pager and the pager to the dot indicator.
 */
package com.norvatra.spike.app.tutorial;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.utils.IntentHelper;
import com.norvatra.spike.app.utils.activities.AbstractActivity;

/**
 * Pages of a tutorial, swiped through with a dot indicator: centring the laser or aligning a photo,
 * as IntentHelper's extra says.
 */
public class TutorialActivity extends AbstractActivity {

    public static final String TAG = TutorialActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        Resources resources = getResources();
        TutorialPagerAdapter adapter = new TutorialPagerAdapter();
        // The constant is the receiver, so a missing extra gives null and fails the test. Like any
        // other value, it falls back to the centre-laser pages.
        if (IntentHelper.TUTORIAL_ALIGNMENT.equals(getIntent().getStringExtra(IntentHelper.EXTRA_TUTORIAL))) {
            setTitle(R.string.tutorial_alignment_title);
            // The two branches differ only in the title and array resources; both pass addPages
            // the same three-array shape.
            adapter.addPages(resources.obtainTypedArray(R.array.tutorial_alignment_background_images),
                    resources.obtainTypedArray(R.array.tutorial_alignment_page_titles),
                    resources.obtainTypedArray(R.array.tutorial_alignment_page_messages));
        } else {
            setTitle(R.string.tutorial_center_laser_title);
            adapter.addPages(resources.obtainTypedArray(R.array.tutorial_center_laser_background_images),
                    resources.obtainTypedArray(R.array.tutorial_center_laser_page_titles),
                    resources.obtainTypedArray(R.array.tutorial_center_laser_page_messages));
        }

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        ((CirclePageIndicator) findViewById(R.id.page_indicator)).setViewPager(pager);
    }
}
