/*
 * Drives the multi-select action bar over the cloud capture grid. Checked grid positions are
 * turned into the matching SpikeCaptureEntity objects and handed on through the static
 * Cloud.SpikeCaptureEntityList. Download launches the cloud download activity right away, while
 * delete first needs a connection and then a yes/no dialog before IntentHelper starts the
 * deletion. The entity array must be in the same order as the adapter's rows, since adapter ids
 * index into it. When the action mode ends the adapter is told to redraw so checked states
 * refresh.
 */
package com.norvatra.spike.app.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.GridView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.norvatra.spike.app.utils.IntentHelper;

import java.util.ArrayList;

public class CloudActionModeGalleryListener extends ActionModeGalleryListener {
    private static String TAG = CloudActionModeGalleryListener.class.getSimpleName();
    private CloudGalleryGridAdapter mGalleryGridAdapter;
    private SpikeCaptureEntity[] _spikeCaptureEntities;

    public CloudActionModeGalleryListener(Context context, GridView gridView,SpikeCaptureEntity[] spikeCaptureEntities) {
        super(context, gridView);
        // The grid must already hold a CloudGalleryGridAdapter when this listener is built, or the
        // cast fails.
        mGalleryGridAdapter = (CloudGalleryGridAdapter) gridView.getAdapter();
        _spikeCaptureEntities = spikeCaptureEntities;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // setMode titles the bar with a count of 1, for the item whose long click opened it.
        setMode(mode);
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_action_cloud_captures_gallery, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        SparseBooleanArray selected = mGridView.getCheckedItemPositions();
        ArrayList<SpikeCaptureEntity> capturesToDownloadFromCloud = new ArrayList<SpikeCaptureEntity>();


        // The checked-positions map can also hold false entries for items that were unchecked, so
        // value is tested before an entity is added.
        for (int i = 0; i < selected.size(); i++) {
            int key = selected.keyAt(i);
            boolean value = selected.valueAt(i);
            // ArrayAdapter uses the row position as its item id, so position equals key here.
            int position = (int) mGalleryGridAdapter.getItemId(key);
            if (value) {
                capturesToDownloadFromCloud.add(_spikeCaptureEntities[position]);
            }
        }
        switch (item.getItemId()) {
            case R.id.action_download_cloud:
                if (selected.size() > 0) {
                    Cloud.SpikeCaptureEntityList = capturesToDownloadFromCloud;
                    IntentHelper.launchCloudDownloadActivity((Activity) context);
                }
                // The mode is closed whether or not anything was downloaded.
                mode.finish();
                return true;
            case R.id.action_delete:
                if (selected.size() > 0) {
                    if(Cloud.isConnectingToInternet(context)){
                        Cloud.SpikeCaptureEntityList = capturesToDownloadFromCloud;
                        prepareToDelete(capturesToDownloadFromCloud);
                    }else{
                        Cloud.showNetworkDialog(context);
                        // Returns without finishing, so the action bar and the selection stay open
                        // behind the network dialog.
                        return true;
                    }

                }
                mode.finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (mGalleryGridAdapter != null) {
            mGalleryGridAdapter.notifyDataSetChanged();
        }
    }

    private void prepareToDelete(ArrayList<SpikeCaptureEntity> captures) {
        AlertDialog.Builder confirmDelete = buildConfirmationDialog(captures);
        confirmDelete.show();
    }

    public AlertDialog.Builder buildConfirmationDialog(final ArrayList<SpikeCaptureEntity> captures) {
        // The No button has a null listener, so it only dismisses the dialog.
        return new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.delete_capture_confirmation_title)
                .setMessage(R.string.delete_capture_confirmation_message)
                .setPositiveButton(R.string.shared_yes, createDeleteCallback(captures))
                .setNegativeButton(R.string.shared_no, null);
    }

    public DialogInterface.OnClickListener createDeleteCallback(final ArrayList<SpikeCaptureEntity> captures) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored again on confirmation so the delete uses this dialog's selection even if
                // the static list was replaced while the dialog was open.
                Cloud.SpikeCaptureEntityList = captures;
                CloudActionModeGalleryListener.this.deleteFromCloud();
            }
        };
    }

    private void deleteFromCloud() {
        IntentHelper.deleteFromCloud((Activity) context);
    }
}
