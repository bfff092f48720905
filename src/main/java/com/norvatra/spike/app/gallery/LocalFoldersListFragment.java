/*
 * Local tab of the gallery: lists the folders of the local store in a FoldersListView and opens a
 * tapped folder in LocalViewFolderActivity. The list is asked for with a ListAllFoldersRequest on
 * every resume, so folders created, renamed or deleted in other screens show when the user comes
 * back; the responses reach the fragment between the register in onResume and the unregister in
 * onPause.
 */
package com.norvatra.spike.app.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.events.folders.ListAllFoldersFailureResponse;
import com.norvatra.spike.app.events.folders.ListAllFoldersRequest;
import com.norvatra.spike.app.events.folders.ListAllFoldersSuccessResponse;
import com.norvatra.spike.app.gallery.folders.FoldersListView;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.utils.IntentHelper;

public class LocalFoldersListFragment extends Fragment implements FoldersListView.Callbacks {

    FoldersListView mFoldersList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFoldersList = (FoldersListView) view.findViewById(R.id.folders_list);
        mFoldersList.setCallbackListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        SpikeApplication.getEventBus().register(this);
        SpikeApplication.getEventBus().post(new ListAllFoldersRequest());
    }

    @Override
    public void onPause() {
        super.onPause();

        SpikeApplication.getEventBus().unregister(this);
    }

    @Override
    public void onFolderSelected(FolderDescriptor folderDescriptor) {
        Intent intent = new Intent(getActivity(), LocalViewFolderActivity.class);
        // LocalViewFolderActivity reads the folder under this key in onCreate.
        intent.putExtra(IntentHelper.EXTRA_FOLDER_DESCRIPTOR, folderDescriptor);
        startActivity(intent);
    }

    public void onEventMainThread(ListAllFoldersSuccessResponse event) {
        mFoldersList.setFolders(event.getFolderDescriptors());
    }

    public void onEventMainThread(ListAllFoldersFailureResponse event) {
        Toast.makeText(getActivity(), getString(R.string.local_list_folders_request_failure), Toast.LENGTH_SHORT).show();
    }
}
