/*
 * Screen that receives VIEW intents for capture files and starts an import. The intent's scheme
 * picks a stream type, which is posted as an import request on the application event bus. The
 * activity stays registered on the bus from onCreate to onDestroy and handles the success or
 * failure response on the main thread. Success opens the gallery display and finishes; errors,
 * whether thrown while starting or reported back, show a message in the text view and are tracked.
 */
package com.norvatra.spike.app.imports;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.imports.events.ImportSpikeCaptureFailureResponse;
import com.norvatra.spike.app.imports.events.ImportSpikeCaptureRequest;
import com.norvatra.spike.app.imports.events.ImportSpikeCaptureSuccessResponse;
import com.norvatra.spike.app.imports.streams.SpikeFileFileStream;
import com.norvatra.spike.app.imports.streams.SpikeFileIntentStream;
import com.norvatra.spike.app.imports.streams.SpikeFileStream;
import com.norvatra.spike.app.tracking.SpikeAnalytics;
import com.norvatra.spike.app.utils.IntentHelper;
import com.norvatra.spike.app.utils.activities.AbstractActivity;

import java.io.IOException;
import java.io.InputStream;

public class SpikeImportActivity extends AbstractActivity {
    private static final String TAG = SpikeImportActivity.class.getSimpleName();

    private InputStream in;
    private TextView mImportTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);

        mImportTextView = (TextView) findViewById(R.id.tv_import);
        SpikeApplication.getEventBus().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkIntent();
    }

    @Override
    protected void onDestroy() {
        SpikeApplication.getEventBus().unregister(this);
        super.onDestroy();
    }

    private void checkIntent() {
        try {
            Intent intent = getIntent();
            // Clearing the intent means a later onResume finds null and returns, so the same file
            // is not imported again on every resume.
            setIntent(null);

            if (intent == null) {
                return;
            }

            Uri data = intent.getData();

            // Intents with any other action are ignored without an error.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                extractSpikeFile(intent, data);
            }
        } catch (SpikeImportException e) {
            // Errors raised while starting the import are shown at once, and anything other than a
            // SpikeImportException becomes ERROR_UNKNOWN.
            handleError(e.getResult());
        } catch (Exception e) {
            handleError(SpikeFileImporterResult.ERROR_UNKNOWN);
        }
    }

    private void extractSpikeFile(Intent intent, Uri data) throws Exception {
        String scheme = intent.getScheme();

        // File URIs are read as files; content URIs, tracked as Mail, go through a stream that
        // also gets this activity; any other scheme fails as unknown.
        if ("file".equals(scheme)) {
            extractSpikeFromFile(data);
        } else if ("content".equals(scheme)) {
            extractSpikeFromEmail(data);
        } else {
            throw new SpikeImportException(SpikeFileImporterResult.ERROR_UNKNOWN);
        }
    }

    private void extractSpikeFromFile(Uri data) throws Exception {
        Log.d(TAG, "file: " + data.getPath());
        SpikeAnalytics.trackEventImportTransport("File");

        SpikeFileStream inputSpikeFileStream = new SpikeFileFileStream(data);
        // The import runs off this activity; the result arrives as a success or failure event on
        // the bus, which stays registered from creation until destroy, so a response posted while
        // paused is still received.
        SpikeApplication.getEventBus().post(new ImportSpikeCaptureRequest(inputSpikeFileStream, null));
    }

    private void extractSpikeFromEmail(Uri data) throws Exception {
        Log.d(TAG, "email: " + data.getPath());
        SpikeAnalytics.trackEventImportTransport("Mail");

        SpikeFileStream inputSpikeFileStream = new SpikeFileIntentStream(this, data);
        SpikeApplication.getEventBus().post(new ImportSpikeCaptureRequest(inputSpikeFileStream, null));
    }

    /**
     * Handles the bus's success event by launching the gallery display for the imported capture
     * and closing this screen.
     */
    public void onEventMainThread(ImportSpikeCaptureSuccessResponse response) {
        IntentHelper.launchGalleryDisplayActivity(this, response.getCaptureDescriptor());

        if (this.in != null) {
            try {
                this.in.close();
            } catch (IOException e) {
            }
        }

        finish();
    }

    /**
     * On failure the activity stays open, with the error message replacing the import text.
     */
    public void onEventMainThread(ImportSpikeCaptureFailureResponse response) {
        SpikeImportException e = response.getException();

        if (this.in != null) {
            try {
                this.in.close();
            } catch (IOException e1) {
            }
        }

        handleError(e.getResult());
    }

    /**
     * The result's label goes to the log, its resource id to the text view and the result itself
     * to analytics.
     */
    private void handleError(SpikeFileImporterResult result) {
        Log.d(TAG, "Import error: " + result.getAnalyticsLabel());
        mImportTextView.setText(getString(result.getId()));
        SpikeAnalytics.trackEventImportFailed(result);
    }
}
