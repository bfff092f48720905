/*
 * Deletes the captures in Cloud.SpikeCaptureEntityList from the cloud one after another. It posts
 * a DeleteCaptureRequest on the event bus and waits for a success or failure response before
 * moving on. A logged-out user is first sent to login; after that, onResume starts the run only
 * once, guarded by started. Each success advances counter until the list runs out, and the first
 * failure ends the run through the shared failure handling.
 */
package com.norvatra.spike.app.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.cloud.Cloud;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.norvatra.spike.app.events.cloud.DeleteCaptureFailureResponse;
import com.norvatra.spike.app.events.cloud.DeleteCaptureRequest;
import com.norvatra.spike.app.events.cloud.DeleteCaptureSuccessResponse;

import java.util.ArrayList;

public class CloudDeleteActivity extends CloudActivity {

    private static final String TAG = "CloudDeleteActivity";

    private ArrayList<SpikeCaptureEntity> captureList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_upload);

        // Takes the shared list by reference, so no copy is made.
        captureList = Cloud.SpikeCaptureEntityList;
        // Registered for the whole life of the screen, so responses that arrive while paused are
        // still delivered to it.
        SpikeApplication.getEventBus().register(this);
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (!Cloud.loggedIn(this)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, LOGIN_REQUEST);
        } else if (!started) {
            setDialog(R.string.deleting);

            if (captureList == null) {
                Toast.makeText(this, getString(R.string.deletion_from_cloud_failed), Toast.LENGTH_LONG).show();
                Log.w(TAG, "Capture List is null");
                finish();
                return;
            }

            // counter is still 0 on the first run, so deletion starts at the first capture.
            deleteCapture(captureList.get(counter));
        }
    }

    @Override
    protected void onDestroy() {
        SpikeApplication.getEventBus().unregister(this);
        super.onDestroy();
    }

    private void deleteCapture(SpikeCaptureEntity spikeCaptureEntity) {
        SpikeApplication.getEventBus().post(new DeleteCaptureRequest(spikeCaptureEntity));
    }

    @Override
    public void processFinishSuccess() {
        Log.d(TAG, "Success on deleting the capture number " + (counter + 1));
        counter++;
        // For a list of 3, the third success makes counter 3, which equals the size, so the total
        // is shown and the screen closes; otherwise the capture at index counter is requested
        // next.
        if (counter == captureList.size()) {
            Toast.makeText(this, getString(R.string.deletion_from_cloud_complete_for) + " " + counter + " " +
                    getString(R.string.item_s_), Toast.LENGTH_LONG).show();
            done();
        } else {
            deleteCapture(captureList.get(counter));
        }
    }

    public void onEventMainThread(DeleteCaptureSuccessResponse deleteCaptureSuccessResponse) {
        processFinishSuccess();
    }

    public void onEventMainThread(DeleteCaptureFailureResponse deleteCaptureFailureResponse) {
        // The count in the failure message is the number of captures deleted before this failure.
        processFinishWithFailure(deleteCaptureFailureResponse.getException(), R.string.deletion_from_cloud_complete_for);
    }
}
