/*
 * Hosts the local and cloud galleries in a swipeable ViewPager with a sliding tab strip. Selecting
 * the cloud tab checks for a network and a login, sending the user to a network dialog or the
 * login screen as needed. It also toggles a web gallery label that shows only in SMP builds. On
 * resume, a cloud tab left without a login is swapped back to the local tab and the pages are
 * rebuilt.
 */
package com.norvatra.spike.app.gallery;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;

import androidx.viewpager.widget.ViewPager;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.cloud.Cloud;
import com.norvatra.spike.app.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.norvatra.spike.app.utils.IntentHelper;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.norvatra.spike.app.utils.activities.AbstractFragmentActivity;

public class GalleryActivity extends AbstractFragmentActivity {
    private View smpCloudWebGalleryLabel;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabsStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTheme(R.style.AppBaseTheme_ActionBarNoOverlay);

        setContentView(R.layout.activity_gallery);

        // Display SMP messages
        smpCloudWebGalleryLabel = findViewById(R.id.smp_web_gallery_label);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        // With only two tabs, a limit of 2 keeps both fragments alive while the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new GalleriesPagerAdapter(this, getSupportFragmentManager()));
        tabsStrip.setViewPager(viewPager);

        setTabsListerner();

        initCustomFonts();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // check whether we are on cloud tab, and not connected to cloud. if we aren't redirect
        if (viewPager.getCurrentItem() == GalleriesPagerAdapter.GALLERY_TAB_CLOUD && !Cloud.loggedIn(this)) {
            // Example: onPageSelected sent the user to the login screen and they came back without
            // signing in; the cloud tab is still current, so it is swapped for the local tab here.
            viewPager.setCurrentItem(GalleriesPagerAdapter.GALLERY_TAB_LOCAL);
            if (viewPager.getAdapter() != null) {
                // The adapter returns POSITION_NONE, so this rebuilds every tab fragment.
                viewPager.getAdapter().notifyDataSetChanged();
            }
        }
    }

    private void initCustomFonts() {
        if (SpikeApplication.isSMP()) {
            if (getActionBar() != null) {
                SpannableString s = TypefaceHelper.getInstance().getTypefaceSpan(
                        getString(R.string.action_bar_typeface),
                        getTitle()
                );
                getActionBar().setTitle(s);
            }

            // In SMP builds the tab strip also gets the button typeface.
            tabsStrip.setTypeface(
                    TypefaceHelper.getInstance().getTypeface(getString(R.string.default_button_typeface)),
                    Typeface.NORMAL);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void setTabsListerner() {
        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Refreshes the options menu so it matches the fragment on the newly selected tab.
                supportInvalidateOptionsMenu();

                // Check if we are visiting the cloud gallery
                if (position == GalleriesPagerAdapter.GALLERY_TAB_CLOUD) {
                    if (!Cloud.isConnectingToInternet(GalleryActivity.this)) {
                        Cloud.showNetworkDialog(GalleryActivity.this);
                        // Returning here skips the login check and leaves the SMP label as it was.
                        return;
                    }

                    // When the user is not signed in, the login screen is launched, but there is
                    // no return, so the SMP label below is still shown.
                    if (!Cloud.loggedIn(GalleryActivity.this)) {
                        // Redirect user to login screen
                        IntentHelper.launchNotLoggedCloud(GalleryActivity.this);
                    }

                    // Show web gallery SMP info
                    if (SpikeApplication.isSMP()) {
                        GalleryActivity.this.smpCloudWebGalleryLabel.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide web gallery SMP info
                    GalleryActivity.this.smpCloudWebGalleryLabel.setVisibility(View.GONE);
                }
            }
        });
    }
}
