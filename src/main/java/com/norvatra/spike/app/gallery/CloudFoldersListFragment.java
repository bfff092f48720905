/*
 * Shows the signed-in user's cloud folders in a FoldersListView and opens a tapped folder in
 * CloudViewFolderActivity. Folder lists travel over the application event bus: a
 * ListCloudFoldersRequest is posted on resume or on refresh, and the success or failure response
 * is handled by the onEventMainThread methods. These receive events only between the register in
 * onResume and the unregister in onPause.
 */
package com.norvatra.spike.app.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.cloud.fragments.ParseExceptionDialogFragment;
import com.norvatra.spike.app.events.cloud.ListCloudFoldersFailureResponse;
import com.norvatra.spike.app.events.cloud.ListCloudFoldersRequest;
import com.norvatra.spike.app.events.cloud.ListCloudFoldersSuccessResponse;
import com.norvatra.spike.app.gallery.folders.FoldersListView;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.parse.ParseException;
import com.parse.ParseUser;

public class CloudFoldersListFragment extends Fragment implements FoldersListView.Callbacks {

    /**
     * Package-private so the view binder can assign it during onViewCreated; it is null before
     * that.
     */
    FoldersListView mFoldersList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        mFoldersList.setCallbackListener(this);

        mFoldersList.setFolderRowCapturesCountVisibility(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        SpikeApplication.getEventBus().register(this);

        // With no signed-in Parse user nothing is posted, and the list keeps whatever it showed
        // before.
        if (ParseUser.getCurrentUser() != null) {
            SpikeApplication.getEventBus().post(new ListCloudFoldersRequest());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        SpikeApplication.getEventBus().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_cloud_gallery, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // Clearing first leaves the list empty until a success response arrives; this path
            // posts the request without checking for a signed-in user.
            mFoldersList.clear();
            SpikeApplication.getEventBus().post(new ListCloudFoldersRequest());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFolderSelected(FolderDescriptor folderDescriptor) {
        Intent intent = new Intent(getActivity(), CloudViewFolderActivity.class);
        // This key must match the one CloudViewFolderActivity reads in onCreate.
        intent.putExtra("com.norvatra.EXTRA_FOLDER_DESCRIPTOR", folderDescriptor);
        startActivity(intent);
    }

    public void onEventMainThread(ListCloudFoldersSuccessResponse event) {
        // Replaces the shown folders with the descriptors from the response.
        mFoldersList.setFolders(event.getFolderDescriptors());
    }

    public void onEventMainThread(ListCloudFoldersFailureResponse event) {
        // Errors are shown only while the fragment is visible and only for a ParseException; any
        // other failure is dropped silently.
        if (this.isVisible() && event.getException() instanceof ParseException) {
            // check to see if the dialog is already shown, if it is then don't try to open it again
            if (getActivity().getFragmentManager().findFragmentByTag("parseExceptionDialog") == null) {
                ParseExceptionDialogFragment.newInstance((ParseException)event.getException())
                        .show(getActivity().getFragmentManager(),"parseExceptionDialog");
            }
        }
    }
}
