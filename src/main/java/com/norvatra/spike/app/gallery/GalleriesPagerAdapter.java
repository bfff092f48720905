/*
 * Supplies the gallery pager with a new fragment for each tab, plus its localized title. The tab
 * count and titles come from GALLERY_TABS, one string resource per tab: local folders, cloud
 * folders and the map.
 */
package com.norvatra.spike.app.gallery;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.gallery.map.GalleryMapFragment;

public class GalleriesPagerAdapter extends FragmentPagerAdapter {

    public static final int GALLERY_TAB_LOCAL = 0;
    public static final int GALLERY_TAB_CLOUD = 1;
    public static final int GALLERY_TAB_MAP = 2;

    private final int[] GALLERY_TABS;

    Context context;

    public GalleriesPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        GALLERY_TABS = new int[] {
                R.string.gallery_tab_title_local,
                R.string.gallery_tab_title_cloud,
                R.string.gallery_tab_title_map,
        };
    }

    @Override
    public int getCount() {
        return GALLERY_TABS.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case GALLERY_TAB_LOCAL:
                return new LocalFoldersListFragment();
            case GALLERY_TAB_CLOUD:
                return new CloudFoldersListFragment();
            case GALLERY_TAB_MAP:
                return new GalleryMapFragment();
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(GALLERY_TABS[position]);
    }

    @Override
    public int getItemPosition(Object object){
        // POSITION_NONE marks every page as stale, so notifyDataSetChanged, which GalleryActivity
        // calls in onResume, destroys and recreates the tab fragments.
        return POSITION_NONE;
    }

}
