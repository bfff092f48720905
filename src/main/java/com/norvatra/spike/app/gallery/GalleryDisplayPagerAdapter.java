/*
 * Supplies one page fragment per capture descriptor to a ViewPager, choosing the fragment class by
 * the capture's type. The list given to the constructor or to setCaptures is held by reference.
 * FragmentStatePagerAdapter lets off-screen pages be destroyed and rebuilt later through getItem.
 */
package com.norvatra.spike.app.gallery;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norvatra.spike.app.gallery.display.PhotoMeasureDisplayFragment;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.p2p.stepslist.P2PStepsListFragment;

import java.util.List;

public class GalleryDisplayPagerAdapter extends FragmentStatePagerAdapter {

    private List<SpikeCaptureDescriptor> mCapturesList;

    public GalleryDisplayPagerAdapter(FragmentManager fragmentManager, List<SpikeCaptureDescriptor> captures){
        super(fragmentManager);

        mCapturesList = captures;
    }

    /**
     * Swaps the backing list and notifies the pager, which then asks getItemPosition about each
     * live page.
     */
    public void setCaptures(List<SpikeCaptureDescriptor> captures){
        mCapturesList = captures;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {

        SpikeCaptureDescriptor captureDescriptor = mCapturesList.get(position);
        SpikeCaptureType captureType = captureDescriptor.getSpikeCapture().getCaptureType();

        // Photo-measure captures get the photo display page and point-to-point captures the steps
        // list; any other type throws, so every capture in the list must be one of these two.
        switch (captureType) {
            case PHOTO_MEASURE:
                return PhotoMeasureDisplayFragment.newInstance(captureDescriptor);
            case POINT_TO_POINT:
                return P2PStepsListFragment.newInstance(captureDescriptor);
            default:
                throw new RuntimeException("Capture " + captureDescriptor.getUuid() + " was an unsupported type");
        }

    }

    @Override
    public int getCount() {
        return mCapturesList.size();
    }

    /**
     * The returned index tells the pager where an existing page object sits after
     * notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return mCapturesList.indexOf(object);
    }
}
