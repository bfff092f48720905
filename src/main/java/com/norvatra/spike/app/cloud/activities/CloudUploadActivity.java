/*
 * Uploads the photo captures passed in the launching intent to the cloud, talking to the cloud
 * layer only through event-bus requests and the matching onEventMainThread responses. onResume
 * checks login and connectivity, then asks which captures already exist in the cloud; matches are
 * moved from captureDescriptorsToUpload into overwritePairs. The user then chooses to overwrite,
 * skip or cancel, and a folder conflict adds a choice between local and cloud folders. Remaining
 * captures are uploaded one at a time, with the inherited counter indexing the next one. P2P
 * captures from the same extra are counted by getP2PCount and reported in a dialog at the end.
 */
package com.norvatra.spike.app.cloud.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.cloud.Cloud;
import com.norvatra.spike.app.cloud.ParseExceptionHelper;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.norvatra.spike.app.cloud.fragments.FoldersConflictDialogFragment;
import com.norvatra.spike.app.events.cloud.CloudCapturesExistFailureResponse;
import com.norvatra.spike.app.events.cloud.CloudCapturesExistRequest;
import com.norvatra.spike.app.events.cloud.CloudCapturesExistSuccessResponse;
import com.norvatra.spike.app.events.cloud.CloudParseFailureResponse;
import com.norvatra.spike.app.events.cloud.OverwriteCloudCapturesFailureResponse;
import com.norvatra.spike.app.events.cloud.OverwriteCloudCapturesRequest;
import com.norvatra.spike.app.events.cloud.OverwriteCloudCapturesSuccessResponse;
import com.norvatra.spike.app.events.cloud.UploadCaptureFailureResponse;
import com.norvatra.spike.app.events.cloud.UploadCaptureRequest;
import com.norvatra.spike.app.events.cloud.UploadCaptureSuccessResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

import java.util.ArrayList;
import java.util.List;

public class CloudUploadActivity extends CloudActivity implements FoldersConflictDialogFragment.Callbacks {

    private static final String TAG = CloudUploadActivity.class.getSimpleName();

    /**
     * Attempt count sent with every upload and overwrite request; whoever answers those requests
     * handles the retries.
     */
    private static final int CAPTURE_UPLOAD_ATTEMPTS = 3;

    /**
     * Photo captures still to be sent. The exists response removes captures already in the cloud,
     * so after that the list holds only new ones and counter indexes into it.
     */
    private List<SpikeCaptureDescriptor> captureDescriptorsToUpload;
    /**
     * Each local capture paired with its existing cloud entity by UUID; rebuilt on every exists
     * response and handed whole to the overwrite request.
     */
    private List<Pair<SpikeCaptureDescriptor, SpikeCaptureEntity>> overwritePairs;
    /**
     * Set from the exists response; decides whether confirming an overwrite first asks which
     * folders take priority.
     */
    private boolean foldersConflictExists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud_upload);

        // Registered here and unregistered in onDestroy, so responses that arrive while the
        // activity is paused are still delivered to it.
        SpikeApplication.getEventBus().register(this);

        // Only photo measurements are kept from the extra; getP2PCount reads the same extra again
        // to count P2P captures.
        captureDescriptorsToUpload = SpikeCaptureDescriptor
                .getListOfPhotoMeasurementsFromList(getIntent()
                        .getParcelableArrayListExtra("com.norvatra.EXTRA_SPIKE_CAPTURES_LIST"
                        ));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With nothing to upload the activity ends at once, first showing the P2P notice if the
        // selection held P2P captures.
        if (captureDescriptorsToUpload.size() <= 0) {
            if (getP2PCount() > 0) {
                displayP2PCapturesNotUploaded(getP2PCount());
            } else {
                done();
            }
        } else {
            // Returning from LoginActivity triggers onResume again, so this whole check repeats
            // with the new login state.
            if (!Cloud.loggedIn(this)) {
                startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_REQUEST);
            } else if (!Cloud.isConnectingToInternet(this)) {
                runToasterOnUiThread(getString(R.string.no_connection));
                done();
            } else {
                // started keeps the exists check from being posted again on later resumes, for
                // example after returning from the login screen.
                if (!started) {
                    started = true;
                    setDialog(R.string.uploading);
                    checkAllCaptureExistInCloud();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpikeApplication.getEventBus().unregister(this);
    }

    private void checkAllCaptureExistInCloud() {
        SpikeApplication.getEventBus().post(new CloudCapturesExistRequest(captureDescriptorsToUpload));
    }

    /**
     * Handles the answer to the exists check: pairs each cloud entity with the local capture
     * sharing its UUID, then either prompts about overwriting or starts uploading from index 0.
     */
    public void onEventMainThread(CloudCapturesExistSuccessResponse response) {
        overwritePairs = new ArrayList<Pair<SpikeCaptureDescriptor, SpikeCaptureEntity>>();
        foldersConflictExists = response.getFolderConflict();
        List<SpikeCaptureEntity> spikeCaptureEntities = response.getExistingCaptureEntities();
        if (spikeCaptureEntities.size() > 0) {
            for (SpikeCaptureEntity captureEntity : spikeCaptureEntities) {
                // Removing inside the for-each works only because the break leaves the inner loop
                // right away; iterating further would throw ConcurrentModificationException.
                // Example: uploading A, B, C with B already in the cloud gives one pair (B,
                // entity) and leaves A, C.
                for (SpikeCaptureDescriptor captureDescriptor : captureDescriptorsToUpload) {
                    if (captureDescriptor.getUuid().equals(captureEntity.getCaptureUUID())) {
                        overwritePairs.add(new Pair<SpikeCaptureDescriptor, SpikeCaptureEntity>(captureDescriptor, captureEntity));
                        captureDescriptorsToUpload.remove(captureDescriptor);
                        break;
                    }
                }
            }
            promptForOverwrite();
        } else {
            if (captureDescriptorsToUpload.size() > 0) {
                counter = 0;
                uploadCapture(captureDescriptorsToUpload.get(counter));
            } else {
                processFinishSuccess();
            }
        }
    }

    public void onEventMainThread(CloudCapturesExistFailureResponse response) {
        fail(R.string.push_to_cloud_failed);
    }

    /**
     * Parse failures go through the shared helper first, then are shown to the user in a dialog.
     */
    public void onEventMainThread(CloudParseFailureResponse response) {
        ParseExceptionHelper.handleException(response.getException());
        showParseExceptionDialog(response.getException());
    }

    private void uploadCapture(SpikeCaptureDescriptor captureDescriptor) {
        SpikeApplication.getEventBus().post(new UploadCaptureRequest(captureDescriptor, CAPTURE_UPLOAD_ATTEMPTS));
    }

    @Override
    public void processFinishSuccess() {
        Log.d(TAG, "Success on uploading the capture number " + (counter + 1));
        counter++;
        if (counter >= captureDescriptorsToUpload.size()) {
            Toast.makeText(getApplicationContext(), String.format(getString(R.string.push_to_cloud_complete), counter), Toast.LENGTH_LONG).show();
            if (getP2PCount() > 0) {
                displayP2PCapturesNotUploaded(getP2PCount());
            } else {
                finish();
            }
        } else {
            uploadCapture(captureDescriptorsToUpload.get(counter));
        }
    }

    private void promptForOverwrite() {
        // No request is running while the user decides, so the progress shown since onResume is
        // hidden first.
        hideProgress();
        buildConfirmationDialog().show();
    }

    private void promptForFolderConflictStrategy() {
        FoldersConflictDialogFragment dialog = new FoldersConflictDialogFragment();
        dialog.setCallbackListener(this);
        dialog.show(getFragmentManager(), "foldersConflictDialog");
    }

    /**
     * Local folders win: the overwrite request is sent with localFolderPriority true.
     */
    @Override
    public void onFoldersConflictLocalFoldersSelected() {
        overwriteCapturesAndUpload(overwritePairs, true);
    }

    @Override
    public void onFoldersConflictCloudFoldersSelected() {
        overwriteCapturesAndUpload(overwritePairs, false);
    }

    /**
     * Cancelling the folder choice acts like Skip: existing cloud captures are left alone and only
     * the new ones are uploaded.
     */
    @Override
    public void onFoldersConflictCancelSelected() {
        uploadCapturesOrFinish();
    }

    /**
     * Not cancelable, so the user must pick Overwrite, Skip or Cancel; Cancel ends without
     * uploading even the captures that had no conflict.
     */
    private AlertDialog.Builder buildConfirmationDialog() {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.overwrite_capture_confirmation_title)
                .setCancelable(false)
                .setMessage(
                        String.format(
                                getString(R.string.overwrite_capture_confirmation_message_upload),
                                overwritePairs.size()
                        )
                )
                .setPositiveButton(R.string.overwrite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a folder conflict the overwrite goes ahead at once with cloud
                        // folders given priority (false).
                        if (foldersConflictExists) {
                            promptForFolderConflictStrategy();
                        } else {
                            overwriteCapturesAndUpload(overwritePairs, false);
                        }
                    }

                })
                .setNeutralButton(R.string.skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //If there are no more captures left we're finished
                        uploadCapturesOrFinish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        done();

                    }
                });
    }

    /**
     * Sends all pairs in one request; its success response then moves on to the captures that were
     * not in the cloud.
     */
    public void overwriteCapturesAndUpload(List<Pair<SpikeCaptureDescriptor, SpikeCaptureEntity>> capturePairs, final boolean localFolderPriority) {
        setDialog(R.string.uploading);
        SpikeApplication.getEventBus().post(new OverwriteCloudCapturesRequest(capturePairs, localFolderPriority, CAPTURE_UPLOAD_ATTEMPTS));
    }

    public void onEventMainThread(UploadCaptureSuccessResponse response) {
        processFinishSuccess();
    }

    public void onEventMainThread(UploadCaptureFailureResponse response) {
        // A failed upload goes to the inherited failure handling with its exception and a message
        // resource.
        processFinishWithFailure(response.getException(), R.string.push_to_cloud_complete_for);
    }

    public void onEventMainThread(OverwriteCloudCapturesSuccessResponse response) {
        Toast.makeText(this, getString(R.string.overwritten_successfully), Toast.LENGTH_SHORT).show();
        uploadCapturesOrFinish();
    }

    public void onEventMainThread(OverwriteCloudCapturesFailureResponse response) {
        fail(R.string.push_to_cloud_failed);
    }

    /**
     * Shared continuation after overwrite, Skip or folder-cancel: restarts counter at 0 for the
     * remaining new captures, or ends, showing the P2P notice when the selection had P2P captures.
     */
    private void uploadCapturesOrFinish() {
        if (captureDescriptorsToUpload.size() > 0) {
            counter = 0;
            uploadCapture(captureDescriptorsToUpload.get(counter));
        } else {
            if (getP2PCount() > 0) {
                displayP2PCapturesNotUploaded(getP2PCount());
            } else {
                //If there are no more captures left we're finished
                done();
            }
        }
    }

    /**
     * Shows how many P2P captures were not uploaded; the dialog cannot be cancelled, so OK, which
     * calls done, is the only way out.
     */
    protected void displayP2PCapturesNotUploaded(int numberOfP2PCapturesSelected) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.p2pCapturesNotUploadedTitle))
                .setCancelable(false)
                .setMessage(String.format(
                        getString(R.string.p2pCapturesNotUploadedMessage),
                        getP2PCount()
                ))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        done();
                    }
                })
                .show();
    }

    /**
     * Recomputed from the intent extra on each call rather than stored.
     */
    protected int getP2PCount() {
        List<SpikeCaptureDescriptor> p2pMeasurements = SpikeCaptureDescriptor.getListOfP2PCapturesFromList(getIntent()
                .getParcelableArrayListExtra("com.norvatra.EXTRA_SPIKE_CAPTURES_LIST"));
        return p2pMeasurements.size();
    }
}
