/*
 * Downloads the captures in Cloud.SpikeCaptureEntityList from the cloud, after first asking over
 * the event bus which ones already exist on the device. Captures found locally are moved out of
 * captureList into overwriteList. The user then chooses to skip them, to overwrite them (picking a
 * folder strategy when folders conflict), or to cancel. The remaining captures are requested one
 * at a time, with counter as the index, and each DownloadCaptureEntityRequest waits for its
 * success or failure response. Overwriting finishes before the remaining downloads begin, and any
 * failure response ends the screen.
 */
package com.norvatra.spike.app.cloud.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.cloud.Cloud;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.norvatra.spike.app.cloud.fragments.FoldersConflictDialogFragment;
import com.norvatra.spike.app.events.captures.LocalCapturesExistFailureResponse;
import com.norvatra.spike.app.events.captures.LocalCapturesExistRequest;
import com.norvatra.spike.app.events.captures.LocalCapturesExistSuccessResponse;
import com.norvatra.spike.app.events.captures.OverwriteLocalCapturesFailureResponse;
import com.norvatra.spike.app.events.captures.OverwriteLocalCapturesRequest;
import com.norvatra.spike.app.events.captures.OverwriteLocalCapturesSuccessResponse;
import com.norvatra.spike.app.events.cloud.DownloadCaptureEntityFailureResponse;
import com.norvatra.spike.app.events.cloud.DownloadCaptureEntityRequest;
import com.norvatra.spike.app.events.cloud.DownloadCaptureEntitySuccessResponse;

import java.util.ArrayList;
import java.util.List;

public class CloudDownloadActivity extends CloudActivity implements FoldersConflictDialogFragment.Callbacks {

    private static final String TAG = "CloudDownloadActivity";

    /**
     * Same list object as Cloud.SpikeCaptureEntityList, so removing the clashing captures also
     * changes that shared list.
     */
    private ArrayList<SpikeCaptureEntity> captureList;
    /**
     * Captures that already exist locally, filled in by the existence check.
     */
    private List<SpikeCaptureEntity> overwriteList;
    /**
     * True when the existence check reports a folder conflict; it decides whether Yes first asks
     * for a folder strategy.
     */
    private boolean overwriteFoldersConflict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_upload);

        SpikeApplication.getEventBus().register(this);

        overwriteList = new ArrayList<>();

        //If captureList is null, re-get it from Cloud Class.
        if (captureList == null) {
            captureList = Cloud.SpikeCaptureEntityList;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (!Cloud.loggedIn(this)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, LOGIN_REQUEST);
        } else {
            initDownload();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpikeApplication.getEventBus().unregister(this);
    }

    private void initDownload() {
        // started is set by setDialog, so a later resume, for example after returning from a
        // dialog, does not repeat the existence check.
        if (!started && (counter == 0)) {

            setDialog(R.string.downloading);

            if (captureList == null) {
                Toast.makeText(this, getString(R.string.download_from_cloud_failed), Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            checkAllCapturesExistLocally();
        }

    }

    private void checkAllCapturesExistLocally() {
        SpikeApplication.getEventBus().post(new LocalCapturesExistRequest(captureList));
    }

    private void downloadCaptureList() {
        // Reset so the run starts at the first capture left after the clashing ones were removed.
        counter = 0;
        downloadCapture(captureList.get(counter));
    }

    private void downloadCapture(SpikeCaptureEntity spikeCaptureEntity) {
        SpikeApplication.getEventBus().post(new DownloadCaptureEntityRequest(spikeCaptureEntity));
    }

    public void onEventMainThread(LocalCapturesExistSuccessResponse localCapturesExistSuccessResponse) {
        overwriteList = localCapturesExistSuccessResponse.getExistingCaptureEntities();
        overwriteFoldersConflict = localCapturesExistSuccessResponse.getFolderConflict();
        // Example: if 2 of 5 captures exist locally, 3 are left here and the prompt mentions 2.
        captureList.removeAll(overwriteList);

        if (!overwriteList.isEmpty()) {
            promptForOverwrite();
        } else if (captureList.size() > 0) {
            // Downloads straight away when nothing clashes; an empty captureList closes the screen.
            downloadCapture(captureList.get(counter));
        } else {
            finish();
        }
    }

    public void onEventMainThread(LocalCapturesExistFailureResponse localCapturesExistFailureResponse) {
        processFinishWithFailure(localCapturesExistFailureResponse.getException(), R.string.download_from_cloud_complete);
    }

    public void onEventMainThread(DownloadCaptureEntitySuccessResponse downloadCaptureEntitySuccessResponse) {
        processFinishSuccess();
    }

    public void onEventMainThread(DownloadCaptureEntityFailureResponse downloadCaptureEntityFailureResponse) {
        processFinishWithFailure(downloadCaptureEntityFailureResponse.getException(), R.string.download_from_cloud_complete);
    }

    @Override
	public void processFinishSuccess() {
        counter++;

        // counter reaching the size means every remaining capture has been downloaded; otherwise
        // the next index is requested.
        if (counter == captureList.size()) {
            Toast.makeText(this, R.string.download_from_cloud_complete, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            downloadCapture(captureList.get(counter));
        }
    }

    private void promptForOverwrite() {
        // The progress dialog is dismissed so the confirmation can take its place; each choice
        // that continues shows it again through setDialog.
        hideProgress();
    	AlertDialog.Builder alertDialog = buildConfirmationDialog();
        AlertDialog confirmDialog = alertDialog.create();
		confirmDialog.show();
    }

    private AlertDialog.Builder buildConfirmationDialog() {
        // Skip downloads only the captures that do not clash, Yes overwrites the clashing ones
        // first, and Cancel ends the screen through done. The message is formatted with the number
        // of clashing captures, and the dialog cannot be dismissed with back.
        return new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.overwrite_capture_confirmation_title)
        .setCancelable(false)
        .setMessage(String.format(getString(R.string.overwrite_capture_confirmation_message_download), overwriteList.size()))
        .setNeutralButton(R.string.skip, new DialogInterface.OnClickListener() {@Override
        public void onClick(DialogInterface dialog, int which) {
            skipOverwrite();
        }
        })
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (overwriteFoldersConflict) {
                    promptForFoldersConflictStrategy();
                } else {
                    overwriteLocalCaptures(true);
                }
            }
        })
        .setNegativeButton(R.string.cancel, getDoneListener());
    }

    private void skipOverwrite() {
        setDialog(R.string.downloading);
        // If every capture clashed, nothing is left to download and the screen closes.
        if (captureList.size() > 0) {
            downloadCaptureList();
        } else {
            finish();
        }
    }

    private void promptForFoldersConflictStrategy() {
        FoldersConflictDialogFragment f = new FoldersConflictDialogFragment();
        f.setCallbackListener(this);
        f.show(getFragmentManager(), "foldersConflictDialog");
    }

    @Override
    public void onFoldersConflictLocalFoldersSelected() {
        // false keeps the local folders; choosing cloud folders, or Yes with no folder conflict,
        // passes true.
        overwriteLocalCaptures(false);
    }

    @Override
    public void onFoldersConflictCloudFoldersSelected() {
        overwriteLocalCaptures(true);
    }

    @Override
    public void onFoldersConflictCancelSelected() {
        skipOverwrite();
    }

    private void overwriteLocalCaptures(boolean alwaysOverwriteFolders) {
        setDialog(R.string.downloading);
        // Only the clashing captures are sent, and downloading the rest waits for the success
        // response.
        SpikeApplication.getEventBus().post(new OverwriteLocalCapturesRequest(overwriteList, alwaysOverwriteFolders));
    }

    public void onEventMainThread(OverwriteLocalCapturesSuccessResponse overwriteLocalCapturesSuccessResponse) {
        Toast.makeText(this, getString(R.string.overwritten_successfully), Toast.LENGTH_LONG).show();
        // The captures overwritten here were already removed from captureList, so only the rest
        // are downloaded.
        if (captureList.size() > 0) {
            downloadCaptureList();
        } else {
            finish();
        }
    }

    public void onEventMainThread(OverwriteLocalCapturesFailureResponse overwriteLocalCapturesFailureResponse) {
        Toast.makeText(this, getString(R.string.not_able_overwrite), Toast.LENGTH_SHORT).show();
        finish();
    }

}
