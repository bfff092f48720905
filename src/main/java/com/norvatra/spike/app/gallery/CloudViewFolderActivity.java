/*
 * Hosts CloudViewFolderFragment for one cloud folder passed in the launching intent and titles the
 * screen with the folder's name. The descriptor is read from the extras under the key that
 * CloudFoldersListFragment writes. It is then handed to the fragment, which does all the loading.
 */
package com.norvatra.spike.app.gallery;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.MenuItem;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.norvatra.spike.app.utils.activities.AbstractActivity;

public class CloudViewFolderActivity extends AbstractActivity {

    private FolderDescriptor mFolderDescriptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captures_gallery);

        if (getIntent().getExtras() != null) {
            mFolderDescriptor = getIntent().getExtras()
                    .getParcelable("com.norvatra.EXTRA_FOLDER_DESCRIPTOR");
        }

        setTitle(mFolderDescriptor.getName());
        showCapturesGalleryFragment();

        // Runs after setTitle so the styled span wraps the folder name.
        initCustomFonts();
    }

    public void initCustomFonts() {
        // Applies only when SpikeApplication.isSMP() is true and an action bar exists; otherwise
        // the plain title set in onCreate stays.
        if (getActionBar() != null && SpikeApplication.isSMP()) {
            SpannableString s = TypefaceHelper.getInstance().getTypefaceSpan(
                    getString(R.string.action_bar_typeface),
                    getTitle()
            );
            getActionBar().setTitle(s);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Makes the action bar home button act like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showCapturesGalleryFragment() {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, CloudViewFolderFragment.newInstance(mFolderDescriptor))
                .commit();
    }
}
