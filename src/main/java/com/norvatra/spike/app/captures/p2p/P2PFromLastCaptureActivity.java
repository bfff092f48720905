/*
 * Hosts the point-to-point steps list for one saved capture and offers file sharing. The capture
 * descriptor arrives in the launching intent built by getNewIntent, or from saved state after
 * recreation. It is handed to the presenter, which calls back into
 * showPointToPointListForCaptureDescriptor and setTitle. Back and up both route to the presenter,
 * which ends in finishWithoutResult. The share methods wrap a FileProvider content Uri in a
 * chooser.
 */
package com.norvatra.spike.app.captures.p2p;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.gallery.GalleryShareOption;
import com.norvatra.spike.app.gallery.GalleryShareOptionsDialogFragment;
import com.norvatra.spike.app.gallery.ShareFileIntentFactory;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.p2p.stepslist.P2PStepsListFragment;

import java.io.File;

public class P2PFromLastCaptureActivity extends FragmentActivity implements P2PFromLastCaptureUI {
    static final String CAPTURE_DESCRIPTOR_KEY = "CAPTURE_DESCRIPTOR_KEY";

    private P2PFromLastCapturePresenter mPresenter;

    private Fragment mFragment;

    private SpikeCaptureDescriptor mCaptureDescriptor;

    /**
     * Created before onCreate because onCreate forwards to it; the presenter holds this activity
     * only weakly.
     */
    public P2PFromLastCaptureActivity() {
        mPresenter = new P2PFromLastCapturePresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_p2p_last_capture_list);

        // On first launch the descriptor comes from the intent. On recreation the intent is not
        // re-read, and the copy stored by onSaveInstanceState is used instead.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if(intent != null) {
                mCaptureDescriptor = intent.getParcelableExtra(CAPTURE_DESCRIPTOR_KEY);
            }
        }else{
            mCaptureDescriptor = savedInstanceState.getParcelable(CAPTURE_DESCRIPTOR_KEY);
        }

        mPresenter.onCreate(savedInstanceState, mCaptureDescriptor);

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Storing the descriptor under the same key lets onCreate restore it after the activity is
        // recreated.
        savedInstanceState.putParcelable(CAPTURE_DESCRIPTOR_KEY, mCaptureDescriptor);
    }

    @Override
    protected void onDestroy() {
        // Removes the steps fragment only when showPointToPointListForCaptureDescriptor recorded
        // it.
        if (mFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(mFragment).commit();
            mFragment = null;
        }
        super.onDestroy();
    }

    public static Intent getNewIntent(Activity activity, SpikeCaptureDescriptor captureDescriptor){
        Intent intent = new Intent(activity, P2PFromLastCaptureActivity.class);
        intent.putExtra(CAPTURE_DESCRIPTOR_KEY, captureDescriptor);
        return intent;
    }

    @Override
    public void onBackPressed() {
        mPresenter.onBackButtonPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int homeID = android.R.id.home;

        // The toolbar up button takes the same presenter path as the back key and is reported as
        // handled.
        if(item.getItemId() == homeID){
            mPresenter.onBackButtonPressed();
        }else{
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void showPointToPointListForCaptureDescriptor(SpikeCaptureDescriptor captureDescriptor) {
        // The list is inserted only when the layout provides details_container; otherwise the call
        // does nothing.
        if (findViewById(R.id.details_container) != null) {
            P2PStepsListFragment fragment = P2PStepsListFragment.newInstance(captureDescriptor);
            int transactionResult = getSupportFragmentManager().beginTransaction()
                    .replace(R.id.details_container, fragment).commit();

            // mFragment is recorded only when commit returns a positive value.
            if (transactionResult > 0) {
                mFragment = fragment;
            }
        }

    }

    @Override
    public void finishWithoutResult() {
        finish();
    }

    @Override
    public void showShareOptionsDialogForOptions(GalleryShareOption[] shareOptions, GalleryShareOptionsDialogFragment.Callbacks callbacks){
        GalleryShareOptionsDialogFragment galleryShareOptionsDialogFragment = GalleryShareOptionsDialogFragment.newInstance(shareOptions);
        galleryShareOptionsDialogFragment.setCallbackListener(callbacks);
        // The dialog goes through getFragmentManager, while the steps list uses the support
        // fragment manager.
        galleryShareOptionsDialogFragment.show(getFragmentManager(), "shareOptionsDialog");
    }

    @Override
    public void showShareIntentForFile(File file, String filetype, boolean excludeGoogle) {
        if (file!=null){
            // FileProvider resolves this authority against a provider declared in the app
            // manifest, and the content Uri it returns is what the share intent carries. A null
            // file shows nothing.
            String authority = "com.norvatra.spike.app.fileprovider";
            Uri uri = FileProvider.getUriForFile(this, authority, file);


            Intent shareIntent = ShareFileIntentFactory.getShareableIntent(uri, filetype);


            startActivity(Intent.createChooser(shareIntent, getString(R.string.gallery_display_share_dialog_title)));
        }
    }
}
