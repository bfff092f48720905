/*
 * Shows a swipeable pager of captures passed in through intent extras, starting on the capture
 * whose path matches a second extra, and acts as both the share UI and the export listener for its
 * pages. onCreate reads the extras, builds the pager adapter over the capture list, picks the
 * starting page by path lookup, then sets up the action bar. A share request arrives either as a
 * dialog of format choices, whose pick goes back to the caller's callback, or as a file that is
 * wrapped in a content URI and offered through a system chooser; finished exports take the second
 * path.
 */
package com.norvatra.spike.app.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.export.ExportListener;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.norvatra.spike.app.utils.activities.AbstractFragmentActivity;

import java.io.File;
import java.util.List;

public class GalleryDisplayActivity extends AbstractFragmentActivity implements GalleryShareUI, ExportListener {

	private static final String TAG = "GalleryDisplayActivity";

	private ViewPager mViewPager;
    private GalleryDisplayPagerAdapter mGalleryDisplayPagerAdapter;
    /**
     * Path of the capture to show first; compared with each descriptor's capture path to find the
     * starting page.
     */
    private String mInitialSelectedCapturePath;
    private List<SpikeCaptureDescriptor> mSpikeCaptures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gallery_display);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            mInitialSelectedCapturePath = extras.getString("com.norvatra.EXTRA_SPIKE_CAPTURE_PATH");
            mSpikeCaptures = extras.getParcelableArrayList("com.norvatra.EXTRA_SPIKE_CAPTURES_LIST");
        }

        // The adapter keeps this same list, so page order equals list order and the index from
        // getInitialSelectedCaptureIndex maps directly to a page.
        mGalleryDisplayPagerAdapter = new GalleryDisplayPagerAdapter(getSupportFragmentManager(), mSpikeCaptures);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mGalleryDisplayPagerAdapter);
        mViewPager.setCurrentItem(getInitialSelectedCaptureIndex());

		setupActionBar();
	}

    /**
     * Linear search returning the index of the first capture whose path equals the selected path,
     * or 0 when none does. For example, paths [a, b, c] with b selected give page 1.
     */
    private int getInitialSelectedCaptureIndex(){

        for(int i = 0 ; i < mSpikeCaptures.size(); i++){
            if(mSpikeCaptures.get(i).getCapturePath().equals(mInitialSelectedCapturePath))
                return i;
        }

        return 0;

    }

	private void setupActionBar(){
		if (getActionBar() != null) {
			
			getActionBar().setDisplayHomeAsUpEnabled(true);
			
			// On SMP builds the current title is sent back through the overridden setTitle so it
			// gets the custom typeface span.
			if (SpikeApplication.isSMP()) {
				setTitle(getTitle());
			}
		}
	}

	/**
	 * Both branches yield a SpannableString, so the action bar title is set the same way; only the
	 * isSMP branch wraps it in the typeface named by R.string.action_bar_typeface.
	 */
	@Override
	public void setTitle(CharSequence title) {

	    SpannableString displayedTitle;

		if (SpikeApplication.isSMP()) {
			displayedTitle = TypefaceHelper.getInstance().getTypefaceSpan(getString(R.string.action_bar_typeface),
                    title);
		} else {
			displayedTitle = new SpannableString(title);
		}

	    getActionBar().setTitle(displayedTitle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Up acts like Back and returns to the previous screen instead of starting a parent
			// activity.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    @Override
    public void showShareOptionsDialogForOptions(GalleryShareOption[] options,
                                                 GalleryShareOptionsDialogFragment.Callbacks callback) {
        // The dialog reports the chosen option to the callback passed in, not to this activity,
        // and is shown with the framework fragment manager because it is a platform
        // DialogFragment.
        GalleryShareOptionsDialogFragment dialogFragment = GalleryShareOptionsDialogFragment.newInstance(options);
        dialogFragment.setCallbackListener(callback);
        dialogFragment.show(getFragmentManager(), "shareOptionsDialog");

    }

    /**
     * A null file does nothing. The authority string must match the FileProvider declared for the
     * app, or getUriForFile throws.
     */
    @Override
    public void showShareIntentForFile(File file, String mimeType, boolean shareAlteredCapture) {
        if (file != null) {
            Uri fileURI = FileProvider.getUriForFile(this, "com.norvatra.spike.app.fileprovider", file);

            Intent shareIntent = ShareFileIntentFactory.getShareableIntent(fileURI, mimeType);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.gallery_display_share_dialog_title)));
        }
    }

    @Override
    public void onExportReady(File file, String mimeType) {
        // Export results are always shared with the altered-capture flag set.
        showShareIntentForFile(file, mimeType, true);
    }

    @Override
    public void onExportFailed() {
        Toast.makeText(this, R.string.export_failed, Toast.LENGTH_LONG).show();
    }
}
