/*
 * Shows one capture's image and turns menu choices into calls on PhotoMeasureDisplayPresenter,
 * which answers through the PhotoMeasureDisplayUI methods implemented here. The presenter is
 * created lazily by whichever of setUserVisibleHint or onCreate runs first; it is then given the
 * hosting activity as its share UI and is told of resume and pause so it can load the image and
 * listen for delete results. The fragment keeps only view state: the image view, a
 * share-in-progress flag read whenever the menu is rebuilt, and the title the presenter last
 * supplied.
 */
package com.norvatra.spike.app.gallery.display;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.gallery.GalleryShareUI;
import com.norvatra.spike.app.gallery.detail.GalleryDetailActivity;
import com.norvatra.spike.app.measurement.PhotoMeasureActivity;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.utils.IntentHelper;

import java.util.Arrays;
import java.util.List;

public class PhotoMeasureDisplayFragment extends Fragment implements PhotoMeasureDisplayUI {
    private PhotoMeasureDisplayPresenter presenter;

    private ImageView mImageView;
    /**
     * Set by showShareProgressIndicator; onCreateOptionsMenu reads it to swap the share item for a
     * progress view.
     */
    private boolean shareInProgress;
    /**
     * Holds the formatted capture time from setTitle until onCreate applies it to the activity,
     * when setTitle came before this fragment was attached.
     */
    private String displayTitle;

    /**
     * Stores the descriptor in the arguments bundle, where onCreate and setUserVisibleHint read it
     * back under the same key.
     */
    public static PhotoMeasureDisplayFragment newInstance(SpikeCaptureDescriptor captureDescriptor) {
        PhotoMeasureDisplayFragment fragment = new PhotoMeasureDisplayFragment();

        Bundle args = new Bundle();
        args.putParcelable("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR", captureDescriptor);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Both checks fail fast: the descriptor is needed to build the presenter, and the activity
        // is cast to GalleryShareUI below.
        if(getArguments() == null || getArguments().get("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR") == null) {
            throw new IllegalArgumentException("PhotoMeasureDisplayFragment must be instantiated with a SpikeCaptureDescriptor");
        }

        if (!(getActivity() instanceof GalleryShareUI)) {
            throw new IllegalArgumentException("PhotoMeasureDisplayFragment Activity must implement GalleryShareUI");
        }

        // setUserVisibleHint may already have created the presenter; when it has not, this path
        // creates it and calls onVisible at once so a title exists before the check below.
        if(presenter == null) {
            SpikeCaptureDescriptor captureDescriptor = getArguments().getParcelable("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR");
            presenter = createPresenter();
            presenter.onCreate(captureDescriptor);
            presenter.onVisible();
        }

        // Assigned on every onCreate so the presenter's weak share reference points at the current
        // activity.
        presenter.setShareUI((GalleryShareUI) getActivity());

        // A title stored through setTitle before attaching is applied here; a missing or empty title
        // leaves the activity title unchanged.
        if(displayTitle != null && !displayTitle.isEmpty()) {
            getActivity().setTitle(displayTitle);
        }
    }

    /**
     * Both creation paths call this, so overriding it changes the presenter they both use.
     */
    public PhotoMeasureDisplayPresenter createPresenter() {
        return new PhotoMeasureDisplayPresenter(this, SpikeApplication.getEventBus());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The whole view is one ImageView built in code; displayCaptureImage fills it when the
        // presenter resumes.
        mImageView = new ImageView(getActivity());
        return mImageView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter registers on the event bus and loads the bitmap here and unregisters in
        // onPause, so delete results are only handled while this fragment is resumed.
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_photomeasure_display, menu);

        MenuItem item = menu.findItem(R.id.action_share);
        // While an export runs the share button shows the progress layout instead of its icon; it
        // returns when showShareProgressIndicator(false) rebuilds the menu.
        if(shareInProgress) {
            item.setActionView(R.layout.actionbar_progress);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item is forwarded to the presenter and consumed; unknown ids go to the
        // superclass.
        switch(item.getItemId()) {
            case R.id.action_detail:
                presenter.onDetailSelected();
                return true;
            case R.id.action_delete:
                presenter.onDeleteSelected();
                return true;
            case R.id.action_cloud:
                presenter.onPushToCloudSelected();
                return true;
            case R.id.action_calculate:
                presenter.onCalculatorSelected();
                return true;
            case R.id.action_share:
                presenter.onShareSelected();
                return true;
            case R.id.action_edit:
                presenter.onEditSelected();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Creates the presenter if needed and notifies it when this Fragment becomes visible,
     * so that it also works when hosted in a ViewPager.
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This path sets no share UI on the presenter; that happens in onCreate.
        if(presenter == null) {
            SpikeCaptureDescriptor captureDescriptor = getArguments().getParcelable("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR");
            presenter = createPresenter();
            presenter.onCreate(captureDescriptor);
        }

        // Each time the page becomes visible the presenter formats the title into displayTitle
        // again, and setTitle applies it to the activity once this fragment is attached.
        if (isVisibleToUser) {
            presenter.onVisible();
        }
    }

    @Override
    public void displayCaptureImage(Bitmap captureImage) {
        mImageView.setImageBitmap(captureImage);
    }

    @Override
    public void showDeleteConfirmationDialog() {
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_warning_black_48dp)
                .setTitle(R.string.delete_capture_confirmation_title)
                .setMessage(R.string.delete_capture_confirmation_message)
                .setPositiveButton(R.string.shared_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button reaches the presenter; the negative button just
                        // dismisses the dialog.
                        presenter.onDeleteConfirmed();
                    }
                })
                .setNegativeButton(R.string.shared_no, null)
                .show();
    }

    @Override
    public void setTitle(String captureDate) {
        this.displayTitle = captureDate;
        // A pager page that becomes visible once attached shows its own title at once.
        if (getActivity() != null) {
            getActivity().setTitle(captureDate);
        }
    }

    @Override
    public void finish() {
        getActivity().finish();
    }

    @Override
    public void showShareProgressIndicator(boolean loading) {
        shareInProgress = loading;
        // Rebuilds the options menu so onCreateOptionsMenu sees the new flag value.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void showDetailForCapture(SpikeCaptureDescriptor captureDescriptor) {
        Intent intent = new Intent(getActivity(), GalleryDetailActivity.class);
        // Only the capture file path is passed; GalleryDetailActivity loads the capture again from
        // that file.
        intent.putExtra("com.norvatra.EXTRA_SPIKE_CAPTURE_PATH", captureDescriptor.getCapturePath());
        getActivity().startActivity(intent);
    }

    @Override
    public void showPhotoMeasureForCapture(SpikeCaptureDescriptor captureDescriptor) {
        getActivity().startActivity(PhotoMeasureActivity.getNewIntent(getActivity(), captureDescriptor));
    }

    @Override
    public void startCloudUploadForCapture(SpikeCaptureDescriptor captureDescriptor) {
        // The upload launcher takes a list, so the single capture is wrapped in a one-element
        // list.
        List<SpikeCaptureDescriptor> captures = Arrays.asList(captureDescriptor);
        IntentHelper.launchCloudUploadActivity(getActivity(), captures);
    }

    @Override
    public void showCalculatorForCapture(SpikeCaptureDescriptor captureDescriptor) {
        IntentHelper.launchCalculator(getActivity(), captureDescriptor);
    }

    @Override
    public void showToast(int stringResId) {
        Toast.makeText(getActivity(), stringResId, Toast.LENGTH_SHORT).show();
    }
}
