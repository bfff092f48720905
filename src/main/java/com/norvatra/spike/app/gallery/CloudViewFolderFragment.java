/*
 * Lists the captures stored in one cloud folder in a multi-select grid and downloads a tapped
 * capture after the user confirms. Each resume or refresh runs a Parse query for captures whose
 * folder pointer matches the folder's object id. The FindCapturesCallback gets the grid, the
 * thumbnail cache and this fragment as delegate, and answers through processFinishAssignEntities
 * or processErrorAssignEntities. The entity array received there backs both tap handling and the
 * multi-choice action mode, which is ended when the fragment pauses or is hidden.
 */
package com.norvatra.spike.app.gallery;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.cloud.AsyncResponseAssignEntities;
import com.norvatra.spike.app.cloud.Cloud;
import com.norvatra.spike.app.cloud.CloudActionModeGalleryListener;
import com.norvatra.spike.app.cloud.CloudGalleryGridAdapter;
import com.norvatra.spike.app.cloud.FindCapturesCallback;
import com.norvatra.spike.app.cloud.entities.CloudFolderEntity;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.norvatra.spike.app.cloud.fragments.ParseExceptionDialogFragment;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.utils.IntentHelper;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;

public class CloudViewFolderFragment extends Fragment implements AsyncResponseAssignEntities {
    private static final String KEY_FOLDER_DESCRIPTOR = "com.norvatra.spike.FolderDescriptor";
    /**
     * A budget in bytes, because sizeOf counts bitmap bytes: 1024 * 1024 * 4 = 4,194,304, so about
     * sixteen 256 by 256 ARGB_8888 thumbnails of 262,144 bytes each fit before the least recently
     * used are evicted.
     */
    private static final int THUMBNAIL_CACHE_SIZE = 1024 * 1024 * 4;

    // Gallery grid items XML
    private GridView gridView;

    private FolderDescriptor mFolderDescriptor;

    // Spike captures
    private SpikeCaptureEntity[] _spikeCaptureEntities;
    /**
     * Kept in a field so the callback for the latest query stays referenced; each refresh replaces
     * it.
     */
    private FindCapturesCallback findCapturesCallback;

    // Thumbnail cache
    private LruCache<String, Pair<Date, Bitmap>> thumbCache;

    // Action mode
    private CloudActionModeGalleryListener actionMode;

    private static String TAG = "CloudViewFolderFragment";

    /**
     * Stores the descriptor in the fragment arguments, which Android restores when it recreates
     * the fragment, so onCreate can always read it back.
     */
    public static CloudViewFolderFragment newInstance(FolderDescriptor folderDescriptor) {
        CloudViewFolderFragment instance = new CloudViewFolderFragment();
        Bundle extras = new Bundle();
        extras.putParcelable(KEY_FOLDER_DESCRIPTOR, folderDescriptor);
        instance.setArguments(extras);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFolderDescriptor = getArguments().getParcelable(KEY_FOLDER_DESCRIPTOR);

        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery_page, container, false);

        // Create LRU cache for thumbnails
        thumbCache = new LruCache<String, Pair<Date, Bitmap>>(THUMBNAIL_CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, Pair<Date, Bitmap> item) {
                // Weighs each entry by its bitmap's byte count rather than counting entries; the
                // Date in the pair adds nothing to the size.
                return item.second.getByteCount();
            }
        };

        // Setup selection choice mode
        gridView = (GridView) rootView.findViewById(R.id.galleryGrid);
        // A long press starts the multi-choice action mode, whose listener is installed once
        // captures arrive.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Download the capture
                int itemPosition = (int) parent.getAdapter().getItemId(position);

                // Without a network the tap only shows the network dialog, and nothing is
                // downloaded.
                if (!Cloud.isConnectingToInternet(getActivity())) {
                    Cloud.showNetworkDialog(getActivity());
                    return;
                }

                // The adapter's item id, not the raw position, is the index here, so the adapter's
                // ids must follow the order of _spikeCaptureEntities.
                SpikeCaptureEntity spikeCapture = _spikeCaptureEntities[itemPosition];
                buildDownloadConfirmationDialog(spikeCapture).show();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from the download activity.
        refreshCloudList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open selection when the fragment leaves the foreground; setUserVisibleHint
        // does the same when the fragment is hidden.
        if (actionMode != null) {
            actionMode.finishMode();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (actionMode != null) {
                actionMode.finishMode();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_cloud_captures_gallery, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                refreshCloudList();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void processFinishAssignEntities(SpikeCaptureEntity[] entities) {

        // The new array replaces the old one before the adapter is told to redraw.
        _spikeCaptureEntities = entities;

        // Refresh gallery view
        if (gridView != null) {
            if (gridView.getAdapter() != null)
                ((CloudGalleryGridAdapter) gridView.getAdapter())
                        .notifyDataSetChanged();
        }

        // Set multi choice listener
        actionMode = new CloudActionModeGalleryListener(getActivity(), gridView, entities);
        // A fresh listener is built for each result set so that selections act on the current
        // entities.
        gridView.setMultiChoiceModeListener(actionMode);
    }

    /**
     * Hands the capture to the cloud download activity.
     *
     * @param spikeCapture The capture to download
     */
    private void downloadTargetCapture(SpikeCaptureEntity spikeCapture) {

        // Prepare the list with the new CaptureEntity
        ArrayList<SpikeCaptureEntity> captures = new ArrayList<SpikeCaptureEntity>();
        captures.add(spikeCapture);
        // Send the capture to the download activity
        Cloud.SpikeCaptureEntityList = captures;

        // Cloud.SpikeCaptureEntityList is shared static state, so it must hold this one-item list
        // before the download activity starts.
        IntentHelper.launchCloudDownloadActivity(getActivity());

    }

    private AlertDialog.Builder buildDownloadConfirmationDialog(final SpikeCaptureEntity spikeCaptureEntity) {

        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_cloud_download_black_48dp)
                .setTitle(R.string.download)
                .setMessage(R.string.do_you_want_to_download)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        //Download
                        downloadTargetCapture(spikeCaptureEntity);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                    // Choosing No does nothing; the dialog simply closes.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
    }

    private void refreshCloudList() {
        if (!Cloud.isConnectingToInternet(getActivity())) {
            // When offline the refresh is skipped with no message, and the grid stays as it was.
            return;
        }

        // Turns on the activity's indeterminate progress indicator while the query runs.
        getActivity().setProgressBarIndeterminateVisibility(true);
        findCapturesCallback = new FindCapturesCallback(getActivity(), gridView, thumbCache);
        findCapturesCallback.delegate = this;
        ParseQuery<SpikeCaptureEntity> query = ParseQuery.getQuery(SpikeCaptureEntity.class);
        // Matches on a folder entity built from the object id alone; include asks Parse to return
        // the full folder object with each capture.
        query.whereEqualTo("folder", new CloudFolderEntity(mFolderDescriptor.getObjectId()));
        query.include("folder");
        query.findInBackground(findCapturesCallback);
    }
    @Override
    public void processErrorAssignEntities(ParseException parseException) {
        // if the dialog is already shown, don't try to open it again
        if (getFragmentManager().findFragmentByTag("parseExceptionDialog") == null) {
            // The tag check stops a second error dialog from opening over one already shown.
            ParseExceptionDialogFragment.newInstance(parseException)
                    .show(getActivity().getFragmentManager(),"parseExceptionDialog");
        }
    }
}
