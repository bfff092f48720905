/*
 * Hosts the capture gallery for one folder named by a parcelable intent extra, and closes itself
 * when that extra is missing. On first creation it puts a folder fragment in the container. Each
 * title change reapplies the custom action bar typeface on SMP builds. As an export listener it
 * shares finished export files through a content URI and a system chooser, and shows a toast when
 * an export fails.
 */
package com.norvatra.spike.app.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.export.ExportListener;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.norvatra.spike.app.utils.activities.AbstractActivity;

import java.io.File;

public class LocalViewFolderActivity extends AbstractActivity implements ExportListener {

    private FolderDescriptor mFolderDescriptor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_captures_gallery);

        if(getIntent().getExtras() != null) {
            mFolderDescriptor = getIntent().getExtras().getParcelable("com.norvatra.EXTRA_FOLDER_DESCRIPTOR");
        }

        // The title comes from the folder name before the fragment is added, and setTitle also
        // restyles it.
        if(mFolderDescriptor != null) {
            setTitle(mFolderDescriptor.getName());
            // A recreated activity keeps its restored fragment, which may be waiting for a result.
            if (savedInstanceState == null) {
                showCapturesGalleryFragment();
            }
        } else {
            // Without a folder descriptor there is nothing to show, so the activity closes.
            finish();
        }
	}

	/**
	 * Styles the activity's current title, so it must run after super.setTitle; the span is
	 * applied only on SMP builds that have an action bar.
	 */
	public void initCustomFonts() {
		if (getActionBar() != null) {
			if (SpikeApplication.isSMP()) {
				
				SpannableString s = TypefaceHelper.getInstance().getTypefaceSpan(getString(R.string.action_bar_typeface),
						getTitle());
				
				getActionBar().setTitle(s);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The fragment receives the same folder descriptor through newInstance.
	 */
	private void showCapturesGalleryFragment(){
		// Only called for a new activity, so replace finds the container empty.
		getFragmentManager().beginTransaction()
		.replace(R.id.container, LocalViewFolderFragment.newInstance(mFolderDescriptor))
		.commit();
	}

	@Override
    public void setTitle(CharSequence title) {
        // super.setTitle must come first so that getTitle inside initCustomFonts returns the new
        // text.
        super.setTitle(title);
        initCustomFonts();
    }

    @Override
    public void onExportReady(File file, String mimeType) {
        // Export results go straight to the share chooser; the chooser title and failure toast are
        // fixed English strings about a 3D building kmz.
        showShareIntentForFile(file, mimeType);
    }

    @Override
    public void onExportFailed() {
        Toast.makeText(this, "There was an error with the export of the 3D building model", Toast.LENGTH_LONG).show();
    }

    /**
     * A null file does nothing. The authority string must match the app's declared FileProvider,
     * or getUriForFile throws.
     */
    public void showShareIntentForFile(File file, String mimeType) {
        if (file != null) {
            Uri fileURI = FileProvider.getUriForFile(this, "com.norvatra.spike.app.fileprovider", file);
            Intent shareIntent = ShareFileIntentFactory.getShareableIntent(fileURI, mimeType);
            startActivity(Intent.createChooser(shareIntent, "Share 3D building kmz"));
        }
    }
}
