package com.norvatra.spike.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.captures.CaptureActivity;
import com.norvatra.spike.app.connection.IIkeDeviceManager;
import com.norvatra.spike.app.connection.SpikeBluetoothServiceClient;
import com.norvatra.spike.app.events.captures.PartnerCaptureManyComplete;
import com.norvatra.spike.app.events.captures.PartnerP2PResult;
import com.norvatra.spike.app.events.captures.PartnerSaveCaptureForMeasureSuccessResponse;
import com.norvatra.spike.app.events.captures.PartnerSaveCaptureSingleSuccessResponse;
import com.norvatra.spike.app.events.captures.PartnerSavePhotoMeasureSuccessResponse;
import com.norvatra.spike.app.events.images.WriteExifToImageSuccessResponse;
import com.norvatra.spike.app.measurement.PhotoMeasureActivity;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.tracking.SpikeAnalytics;
import com.norvatra.spike.app.utils.IntentHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Entrypoint activity for all Spike partner activity
 */
public class PartnerActivity extends Activity {

    private static final String TAG = "PartnerActivity";

    /**
     * Action names are matched as substrings of the deep-link URI in onCreate. The matched name is
     * also used as the host part of every return URI.
     */
    private static final String ACTION_CAPTURE_SINGLE = "capture-single";
    private static final String ACTION_CAPTURE_MANY = "capture-many";
    private static final String ACTION_CAPTURE_P2P = "capture-p2p";
    private static final String ACTION_FULL_MEASURE = "full-measure";
    private static final String ACTION_ALIGN_ONLY = "align-only";
    // album name of the directory the result images are copied to
    private static final String SPIKE = "spike";
    // request params keys
    private static final String RETURN_SCHEME_KEY = "return-scheme";
    private static final String RETURN_REFERENCE_KEY = "return-reference";
    private static final String MEASURE_MODE_KEY = "measure-mode";
    private static final String CAPTURE_ID_KEY = "capture-id";
    private static final String CAPTURE_IDS_KEY = "capture-ids";
    // result params key
    private static final String RESULT_REFERENCE_KEY = "reference";

    /**
     * Extension appended to every image copied into the public album.
     */
    private static final String EXT_JPG = ".jpg";


    /**
     * Values accepted for the measure-mode extra; any other or missing value falls back to a plain
     * single capture.
     */
    private static final String MEASURE_MODE_ALIGN_ONLY = "align-only";
    private static final String MEASURE_MODE_FULL_MEASURE = "full-measure";

    /**
     * Registered in parseParamsAndPerformAction and unregistered in sendResult; handlers only fire
     * on this instance between those two calls.
     */
    private IEventBus mEventBus;

    // These are bundle params received from partner
    private String mParamReturnReference;
    private String mParamReturnScheme;
    private String mParamCaptureId;
    private String mParamMeasureMode;

    // These are params we will send back in the response
    private String mResultUrl;
    private Lock mResultLock;

    /**
     * Used only to supply the device name to the analytics calls.
     */
    private IIkeDeviceManager mIkeDeviceManager;

    /**
     * Also persisted under PREFS_ACTION, and clearParameterState deliberately leaves it in place.
     */
    private String mAction;

    /**
     * Holds the P2P image ids from PartnerP2PResult until the following
     * WriteExifToImageSuccessResponse uses them, after which it is reset to null.
     */
    private PartnerP2PResult mP2PResult;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate " + PartnerActivity.this);
        // Created before any handler can call setResultUrl or getResultUrl, which both dereference
        // it.
        mResultLock = new ReentrantLock();

        mEventBus = SpikeApplication.getEventBus();
        // The application object must implement IkeDeviceManagerProvider, or this cast throws
        // ClassCastException.
        mIkeDeviceManager = ((IkeDeviceManagerProvider) getApplication()).getIkeDeviceManager();


        Intent intent = getIntent();
        // Only intents with this flag set to true are processed; otherwise onCreate performs no
        // action and does not register on the bus.
        boolean isDeepLink = intent.getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLink) {
            Bundle bundleParams = intent.getExtras();
            Log.d(TAG, "DeepLink params: " + bundleParams);

            if (bundleParams != null) {
                String uri = bundleParams.getString("deep_link_uri");
                Log.d(TAG, "URI: " + uri);
                if (uri != null) {
                    if (uri.contains(ACTION_ALIGN_ONLY)) {
                        Log.i(TAG, "Action: align-only");
                        mAction = ACTION_ALIGN_ONLY;
                    } else if (uri.contains(ACTION_FULL_MEASURE)) {
                        Log.i(TAG, "Action: full-measure");
                        mAction = ACTION_FULL_MEASURE;
                    } else if (uri.contains(ACTION_CAPTURE_SINGLE)) {
                        Log.i(TAG, "Action: capture-single");
                        mAction = ACTION_CAPTURE_SINGLE;
                    } else if (uri.contains(ACTION_CAPTURE_MANY)) {
                        Log.i(TAG, "Action: capture-many");
                        mAction = ACTION_CAPTURE_MANY;
                    } else if (uri.contains(ACTION_CAPTURE_P2P)) {
                        Log.i(TAG, "Action: capture-p2p");
                        mAction = ACTION_CAPTURE_P2P;
                    } else {
                        Log.e(TAG, "Unknown action, URI: " + uri);
                        finish();
                        return;
                    }
                    // This is reached only with a non-null URI, so mAction is always set before
                    // performAction switches on it.
                    parseParamsAndPerformAction();
                }
            }// end if bundleParams != null
        }
    }

    /**
     * Keys in the private preferences file; they let the request parameters outlive this activity,
     * which finishes right after launching the capture.
     */
    private static final String PREFS_RETURN_REFERENCE_KEY = "com.norvatra.spike.app.PartnerActivity.returnReference";
    private static final String PREFS_RETURN_SCHEME_KEY = "com.norvatra.spike.app.PartnerActivity.returnScheme";
    private static final String PREFS_MEASURE_MODE_KEY = "com.norvatra.spike.app.PartnerActivity.measureMode";
    private static final String PREFS_CAPTURE_ID_KEY = "com.norvatra.spike.app.PartnerActivity.resultCaptureId";
    private static final String PREFS_ACTION = "com.norvatra.spike.app.PartnerActivity.action";

    /**
     * Initialize the Launcher Activity's state from what we've stored in SharedPreferences
     * this is intended to pick up any state handed to us on the initial launch Request
     * from the partner. Then subsequently we can use the stored state (after capture)
     * to return control to the partner.
     */
    private void restoreParameterState() {
        // Each field is overwritten with its stored value, and a missing key yields null. mAction
        // is still restored after clearParameterState because its key is never removed there.
        final SharedPreferences prefs = getSharedPreferences();
        mParamReturnReference = prefs.getString(PREFS_RETURN_REFERENCE_KEY, null);
        mParamReturnScheme = prefs.getString(PREFS_RETURN_SCHEME_KEY, null);
        mParamMeasureMode = prefs.getString(PREFS_MEASURE_MODE_KEY, null);
        mParamCaptureId = prefs.getString(PREFS_CAPTURE_ID_KEY, null);
        mAction = prefs.getString(PREFS_ACTION, null);
        Log.d(TAG, "Restored state from initial request");
    }


    /**
     * Saves the incoming request params we've received in the initial viewIntent
     * so we can persist them through our journey through the capture activities!!
     */
    private void saveParameterState() {
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a later restoreParameterState in the same process sees these values.
        final SharedPreferences prefs = getSharedPreferences();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_RETURN_REFERENCE_KEY, mParamReturnReference);
        editor.putString(PREFS_RETURN_SCHEME_KEY, mParamReturnScheme);
        editor.putString(PREFS_MEASURE_MODE_KEY, mParamMeasureMode);
        editor.putString(PREFS_CAPTURE_ID_KEY, mParamCaptureId);
        editor.putString(PREFS_ACTION, mAction);
        editor.apply();
        Log.d(TAG, "Saved state of request parameters");
    }


    /**
     * Called from sendResult, so each finished request drops the scheme, reference, mode and
     * capture id before the next request arrives.
     */
    private void clearParameterState() {
        final SharedPreferences prefs = getSharedPreferences();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PREFS_RETURN_REFERENCE_KEY);
        editor.remove(PREFS_RETURN_SCHEME_KEY);
        editor.remove(PREFS_MEASURE_MODE_KEY);
        editor.remove(PREFS_CAPTURE_ID_KEY);
        // do not remove the action after we processed it.
        editor.apply();
        Log.d(TAG, "Cleared request parameters");
    }


    private static final String IMAGE_IDS_KEY = "image-identifiers";
    private static final String IMAGE_ID_KEY = "image-identifier";
    private static final String COMBO_IMAGE_ID_KEY = "combo-image-identifier";


    /**
     * Save, restore and clear all use this one private preferences file, so they act on the same
     * keys.
     */
    private SharedPreferences getSharedPreferences() {
        return getSharedPreferences("com.norvatra.spike.app", MODE_PRIVATE);
    }


    /**
     * Registering before performAction ensures events raised by the capture screens it starts
     * cannot arrive before this instance is listening.
     */
    private void parseParamsAndPerformAction() {
        // FIRST : add this as event bus listener so success/error events on our bus reach us
        mEventBus.register(this);
        parseParameters();
        performAction();
    }


    /**
     * There is no default case, so an unmatched action launches nothing but still finishes the
     * activity.
     */
    private void performAction() {
        Log.d(TAG, "Perform action: " + mAction );
        switch (mAction) {
            case ACTION_CAPTURE_SINGLE:
                launchPhotoCaptureSingle();
                break;
            case ACTION_CAPTURE_MANY:
                launchPhotoCaptureMany();
                break;
            case ACTION_CAPTURE_P2P:
                launchP2PCapture();
                break;
            case ACTION_FULL_MEASURE:
                launchCaptureForFullMeasure();
                break;
            case ACTION_ALIGN_ONLY:
                launchCaptureForAlignOnly();
                break;
        }
        // The activity closes immediately, but it remains registered on the event bus, so its
        // handlers still run for the capture that was just started.
        finish();   // Finish the partner activity once a request is initialized
    }

    /**
     * An extra overwrites its field only when present and non-null; an absent one leaves the field
     * as it was, which is null on a fresh instance. The result is then persisted so the event
     * handlers can reload it.
     */
    private void parseParameters() {
        // Parse out the request parameters in intent
        Intent viewIntent = getIntent();
        Bundle b = viewIntent.getExtras();

        if (b != null && b.getString(RETURN_SCHEME_KEY) != null) {
            mParamReturnScheme = b.getString(RETURN_SCHEME_KEY);
            Log.d(TAG, "Initial value of return scheme: " + mParamReturnScheme);
        }

        if (b != null && b.getString(RETURN_REFERENCE_KEY) != null) {
            mParamReturnReference = b.getString(RETURN_REFERENCE_KEY);
            Log.d(TAG, "Initial value of return ref: " + mParamReturnReference);
        }

        if (b != null && b.getString(CAPTURE_ID_KEY) != null) {
            mParamCaptureId = b.getString(CAPTURE_ID_KEY);
        }

        if (b != null && b.getString(MEASURE_MODE_KEY) != null) {
            mParamMeasureMode = b.getString(MEASURE_MODE_KEY);
            Log.d(TAG, "Initial value of measure mode: " + mParamMeasureMode);
        }

        // Having parsed and grabbed the request params we want to save our state somewhere
        saveParameterState();
    }


    /**
     * Returns true only when the application holds a Bluetooth client and that client reports a
     * connection.
     */
    private boolean deviceIsConnected() {
        SpikeBluetoothServiceClient spikeBluetoothServiceClient = ((SpikeApplication) getApplication()).getSpikeBluetoothServiceClient();
        return spikeBluetoothServiceClient != null && spikeBluetoothServiceClient.isConnected();
    }

    /**
     * The measure mode selects the capture variant. Null, empty or unrecognised values use single
     * capture, and the same choice picks the matching scan screen when no device is connected.
     */
    private void launchPhotoCaptureSingle() {
        boolean connected = deviceIsConnected();
        if (connected) {
            Intent intent;
            if (mParamMeasureMode != null && !mParamMeasureMode.isEmpty()) {
                switch (mParamMeasureMode) {
                    case MEASURE_MODE_ALIGN_ONLY:
                        intent = CaptureActivity.createPartnerCaptureAlignOnlyIntent(this);
                        break;
                    case MEASURE_MODE_FULL_MEASURE:
                        intent = CaptureActivity.createPartnerCaptureFullMeasureIntent(this);
                        break;
                    default:
                        intent = CaptureActivity.createPartnerCaptureSingleIntent(this);
                        break;
                }
            } else {
                intent = CaptureActivity.createPartnerCaptureSingleIntent(this);
            }
            startActivity(intent);
        } else {
            Log.d(TAG, "Device not connected. Launching BTLE scan...");
            if (mParamMeasureMode != null && !mParamMeasureMode.isEmpty()) {
                switch (mParamMeasureMode) {
                    case MEASURE_MODE_ALIGN_ONLY:
                        IntentHelper.launchBluetoothScanActivityForPartnerAlignOnly(this);
                        break;
                    case MEASURE_MODE_FULL_MEASURE:
                        IntentHelper.launchBluetoothScanActivityForPartnerFullMeasure(this);
                        break;
                    default:
                        IntentHelper.launchBluetoothScanActivityForPartnerSingleCapture(this);
                        break;
                }
            } else {
                IntentHelper.launchBluetoothScanActivityForPartnerSingleCapture(this);
            }
        }
    }


    /**
     * Starts the multi-capture screen directly when connected; otherwise it starts the scan screen
     * for that flow.
     */
    private void launchPhotoCaptureMany() {
        boolean connected = deviceIsConnected();
        if (connected) {
            Intent intent = CaptureActivity.createPartnerCaptureManyIntent(this);
            startActivity(intent);
        } else {
            Log.d(TAG, "Device not connected. Launching BTLE scan...");
            IntentHelper.launchBluetoothScanActivityForPartnerCaptureMany(this);
        }
    }

    /**
     * Same connected-or-scan choice as the other launchers, for point-to-point capture.
     */
    private void launchP2PCapture() {
        boolean connected = deviceIsConnected();
        if (connected) {
            Intent intent = CaptureActivity.createPartnerPointToPointIntent(this);
            startActivity(intent);
        }
        else {
            IntentHelper.launchBluetoothScanActivityForPartnerCaptureP2P(this);
        }
    }


    /**
     * Full measure goes through the capture screen first;
     * PartnerSaveCaptureForMeasureSuccessResponse then opens the measurement screen.
     */
    private void launchCaptureForFullMeasure() {
        boolean connected = deviceIsConnected();
        if (connected) {
            Intent intent = CaptureActivity.createPartnerCaptureFullMeasureIntent(this);
            startActivity(intent);
        } else {
            Log.d(TAG, "Device not connected. Launching BTLE scan...");
            IntentHelper.launchBluetoothScanActivityForPartnerFullMeasure(this);
        }
    }


    /**
     * Align-only follows the same capture-then-measure path as full measure, with the align-only
     * intents.
     */
    private void launchCaptureForAlignOnly() {
        boolean connected = deviceIsConnected();
        if (connected) {
            Intent intent = CaptureActivity.createPartnerCaptureAlignOnlyIntent(this);
            startActivity(intent);
        } else {
            Log.d(TAG, "Device not connected. Launching BTLE scan...");
            IntentHelper.launchBluetoothScanActivityForPartnerAlignOnly(this);
        }
    }


    private void generateCaptureSingleResult(final String uuid, String imageIdentifier) {
        String filename;
        // Any mode other than full-measure, including null, names the aligned image.
        if (mParamMeasureMode != null && mParamMeasureMode.equals(MEASURE_MODE_FULL_MEASURE)) {
            filename = imageIdentifier + "-composite";
        } else {   //align only
            filename = imageIdentifier + "-aligned";
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(mParamReturnScheme);
        sb.append("://");
        sb.append(mAction);
        sb.append("?");

        sb.append(CAPTURE_ID_KEY);
        sb.append("=");
        sb.append(uuid);
        sb.append("&");
        sb.append(IMAGE_ID_KEY);
        sb.append("=");
        sb.append(filename);

        if (mParamReturnReference != null && !mParamReturnReference.isEmpty()) {
            sb.append("&");
            sb.append(RESULT_REFERENCE_KEY);
            sb.append("=");
            sb.append(Uri.encode(mParamReturnReference));
        }
        Log.d(TAG, "Capture-single result URI: " + sb.toString());
        setResultUrl(sb.toString());
    }


    /**
     * Builds one URI for all captures and sends it at once. Two captures u1 and u2 with first-step
     * ids a and b give capture-ids=u1,u2&image-identifiers=a-aligned,b-aligned. An empty list
     * gives empty values for both keys.
     */
    private void generateCaptureManyResult(List<SpikeCaptureDescriptor> captures) {
        final StringBuilder returnUrl = new StringBuilder();
        final StringBuilder uuids = new StringBuilder();
        final StringBuilder imageIds = new StringBuilder();

        returnUrl.append(mParamReturnScheme);
        returnUrl.append("://");
        returnUrl.append(mAction);
        returnUrl.append("?");

        returnUrl.append(CAPTURE_IDS_KEY);
        returnUrl.append("=");
        for (SpikeCaptureDescriptor capture : captures) {
            // The separator goes before every entry except the first, so the list never starts or
            // ends with a comma.
            if (uuids.length() != 0) {  // not first in list, so use separator
                uuids.append(",");
            }
            uuids.append(capture.getUuid());
        }
        returnUrl.append(uuids);

        returnUrl.append("&");
        returnUrl.append(IMAGE_IDS_KEY);

        returnUrl.append("=");
        for (SpikeCaptureDescriptor capture : captures) {
            if (imageIds.length() != 0) {  // not first in list, so use separator
                imageIds.append(",");
            }
            // assume for now first step image is what we want to use
            imageIds.append(capture.getSpikeCapture().getFirstStepOrNull().getImageIdentifier() + "-aligned");
        }
        returnUrl.append(imageIds);

        if (mParamReturnReference != null && !mParamReturnReference.isEmpty()) {
            returnUrl.append("&");
            returnUrl.append(RESULT_REFERENCE_KEY);
            returnUrl.append("=");
            returnUrl.append(Uri.encode(mParamReturnReference));
        }
        Log.d(TAG, "Capture-many result URI: " + returnUrl.toString());
        setResultUrl(returnUrl.toString());
        sendResult();
    }


    /**
     * Uses the composite suffix whatever the stored measure mode is; the URI is only stored here
     * and sent later by the EXIF-write path.
     */
    private void generateCaptureMeasureResult(String uuid, String imageIdentifier) {
        String filename;
        filename = imageIdentifier + "-composite";

        final StringBuilder sb = new StringBuilder();
        sb.append(mParamReturnScheme);
        sb.append("://");
        sb.append(mAction);
        sb.append("?");

        sb.append(CAPTURE_ID_KEY);
        sb.append("=");
        sb.append(uuid);
        sb.append("&");
        sb.append(IMAGE_ID_KEY);
        sb.append("=");
        sb.append(filename);

        if (mParamReturnReference != null && !mParamReturnReference.isEmpty()) {
            sb.append("&");
            sb.append(RESULT_REFERENCE_KEY);
            sb.append("=");
            sb.append(Uri.encode(mParamReturnReference));
        }
        Log.d(TAG, "Measure result URI: " + sb.toString());
        setResultUrl(sb.toString());
    }

    /**
     * The image-identifier value lists both single images, each with the aligned suffix S, as
     * "a"+S+","+"b"+S. The combined image, also suffixed with S, goes under the separate combo
     * key.
     */
    private void generateP2PResult(String captureId, String image1, String image2, String imagePlus) {
        final StringBuilder sb = new StringBuilder();
        ImageType imageType = ImageType.ALIGNED;
        String imageTypeSuffix = imageType.imageTypeSuffix();

        sb.append(mParamReturnScheme);
        sb.append("://");
        sb.append(mAction);
        sb.append("?");
        sb.append(CAPTURE_ID_KEY);
        sb.append("=");
        sb.append(captureId);

        sb.append("&");
        sb.append(IMAGE_ID_KEY);
        sb.append("=");
        sb.append(image1);
        sb.append(imageTypeSuffix);

        sb.append(",");
        sb.append(image2);
        sb.append(imageTypeSuffix);

        sb.append("&");
        sb.append(COMBO_IMAGE_ID_KEY);
        sb.append("=");
        sb.append(imagePlus);
        sb.append(imageTypeSuffix);

        if (mParamReturnReference != null && !mParamReturnReference.isEmpty()) {
            sb.append("&");
            sb.append(RESULT_REFERENCE_KEY);
            sb.append("=");
            sb.append(Uri.encode(mParamReturnReference));
        }
        Log.d(TAG, "generateP2PResult URI: " + sb.toString());
        setResultUrl(sb.toString());
    }



    /**
     * Setting null here is how sendResult marks the result as consumed, so later sendResultIfReady
     * calls do nothing.
     */
    private void setResultUrl(String url) {
        mResultLock.lock();
        try {
            mResultUrl = url;
        } finally {
            mResultLock.unlock();
        }
    }


    private String getResultUrl() {
        mResultLock.lock();
        try {
            return  mResultUrl;
        } finally {
            mResultLock.unlock();
        }
    }


    /**
     * Copies the first step's image into the public album as identifier + aligned suffix + ".jpg".
     * A missing path or file is skipped, and copy errors are only logged.
     */
    private void copyAlignedImage(SpikeCapture spikeCapture) {
        final File targetDir = getImagesStorageDirectory(SPIKE);
        final SpikeStep step = spikeCapture.getFirstStepOrNull();

        try {
            if (step.getImagePath() != null) {
                File inputFile = new File(step.getImagePath());
                if (inputFile.exists()) {
                    final String typeStr = ImageType.ALIGNED.imageTypeSuffix();
                    final File outFile = new File(targetDir + File.separator + step.getImageIdentifier() + typeStr + EXT_JPG);
                    Log.d(TAG, "copyAlignedImage: outFile " + outFile.getAbsolutePath());
                    copyFile(inputFile, outFile);
                    Log.d(TAG, "Copied aligned image");
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy aligned image");
        }
    }



    /**
     * Same as copyAlignedImage but takes the step's composite image path and names the copy with
     * the composite suffix.
     */
    private void copyCompositeImage(SpikeCapture spikeCapture) {
        final File targetDir = getImagesStorageDirectory(SPIKE);
        final SpikeStep step = spikeCapture.getFirstStepOrNull();

        try {
            if (step.getCompositeImagePath() != null) {
                File inputFile = new File(step.getCompositeImagePath());
                if (inputFile.exists()) {
                    final String typeStr = ImageType.COMPOSITE.imageTypeSuffix();
                    final File outFile = new File(targetDir + File.separator + step.getImageIdentifier() + typeStr + EXT_JPG);
                    copyFile(inputFile, outFile);
                    Log.d(TAG, "Copied composite image");
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy composite image");
        }
    }



    /**
     * The combined image's name is the two step identifiers joined with no separator. It is read
     * from the app's images root folder, and nothing happens unless the capture has both steps.
     */
    private void copyP2P1Plus2Image(final SpikeCapture spikeCapture) {
        final File targetDir = getImagesStorageDirectory(SPIKE);
        final SpikeStep step1 = spikeCapture.getFirstStepOrNull();
        final SpikeStep step2 = spikeCapture.getSecondStep();

        if (step1 != null && step2 != null) {
            try {
                final String comboId = step1.getImageIdentifier() + step2.getImageIdentifier();

                final File imagesRootFolder = SpikeApplication.getImagesRootFolder();
                final String typeStr = ImageType.ALIGNED.imageTypeSuffix();
                final File inputFile = new File(imagesRootFolder, comboId + typeStr + EXT_JPG);
                if (inputFile.exists()) {
                    final File outFile = new File(targetDir + File.separator + comboId + typeStr + EXT_JPG);
                    copyFile(inputFile, outFile);
                    Log.d(TAG, "Copied 1Plus2 image");
                }
            } catch (IOException e) {
                Log.e(TAG, "Failed to copy 1Plus2 image");
            }
        }
    }


    /**
     * Skips silently when the capture has no second step, so calling it for single or measure
     * captures is harmless.
     */
    private void copyP2PSecondImage(SpikeCapture spikeCapture) {
        final File targetDir = getImagesStorageDirectory(SPIKE);
        final String typeStr = ImageType.ALIGNED.imageTypeSuffix();
        final SpikeStep step2 = spikeCapture.getSecondStep();

        try {
            if (step2 != null && step2.getImagePath() != null) {
                File inputFile = new File(step2.getImagePath());
                if (inputFile.exists()) {
                    final File outFile = new File(targetDir + File.separator + step2.getImageIdentifier() + typeStr + EXT_JPG);
                    Log.d(TAG, "copyP2PSecondImage: outFile " + outFile.getAbsolutePath());
                    copyFile(inputFile, outFile);
                    Log.d(TAG, "Copied second image");
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy second image");
        }
    }

    /**
     * Transfers the whole source from position 0 into dest, which FileOutputStream creates or
     * truncates. A missing source means no copy and no exception, and both channels are closed in
     * finally.
     */
    private void copyFile(File source, File dest) throws IOException {
        if (source.exists()) {
            FileChannel inChannel = new FileInputStream(source).getChannel();
            FileChannel outChannel = null;
            try {
                outChannel = new FileOutputStream(dest).getChannel();
                if (inChannel != null) {
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                }
            } finally {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            }
        }
    }

    /**
     * mkdirs returns true only when it creates the folder, so an existing folder just skips the
     * log. The directory is returned either way.
     */
    public File getImagesStorageDirectory(String albumName) {
        File imageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
        if (imageDirectory.mkdirs()) {
            Log.d(TAG, "Images directory doesn't exist, making now: " + imageDirectory.toString());
        }
        return imageDirectory;
    }

    /**
     * Sends only when a non-empty URI is pending. sendResult nulls it, so a second call, for
     * example from a later polling run, is a no-op.
     */
    private void sendResultIfReady() {
        Log.d(TAG, "sendResultIfReady: resultUrl: " + getResultUrl());
        String resultUrl = getResultUrl();
        if (resultUrl != null && !resultUrl.isEmpty()) {
            sendResult();
        }
    }

    /**
     * Static, so it outlives each activity instance within the process; it holds the last URI
     * passed to sendResult, even when that URI was not sent.
     */
    private static String mRecentResult;



    /**
     * Unregisters and clears the saved parameters even when the send is skipped as a duplicate. A
     * URI equal to the previous one is not sent again.
     */
    private void sendResult() {
        Log.d(TAG, "sendResult: resultUrl: " + getResultUrl());
        // Get rid of the event bus
        mEventBus.unregister(this);

        // Wipe out any integration result params that have been persisted!
        clearParameterState();

        String resultUrl = getResultUrl();
        if (!TextUtils.equals(resultUrl, mRecentResult)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(resultUrl));
            // The pending URI is consumed before the activity starts, so re-entry through
            // sendResultIfReady finds nothing to send.
            setResultUrl(null);
            // Checks for a handler first because startActivity throws ActivityNotFoundException
            // when no activity matches the intent.
            if (intent.resolveActivity(getPackageManager()) != null) {
                Log.d(TAG, "Resolved activity for result: " + intent.resolveActivity(getPackageManager()));
                startActivity(intent);
            } else {
                Log.e(TAG, "No Activity to handle partner result");
            }

            // Closes the capture screen through its weak reference, then drops the reference so it
            // is not finished a second time.
            if ((CaptureActivity.mWRCaptureActivity != null) && (CaptureActivity.mWRCaptureActivity.get() != null)) {
                CaptureActivity.mWRCaptureActivity.get().finish();
                CaptureActivity.mWRCaptureActivity.clear();
                CaptureActivity.mWRCaptureActivity = null;
            }
        } else {
            Log.d(TAG, "sendResult: prevented double send");
        }
        mRecentResult = resultUrl;
    }


    /**
     * The default branch reports P2P, and it also covers any action not listed above.
     */
    private void sendPartnerAnalytics(String action, String uuids) {
        String scheme = mParamReturnScheme;
        String deviceName = mIkeDeviceManager.getDeviceName();

        switch (action) {
            case ACTION_CAPTURE_SINGLE:
                SpikeAnalytics.trackPartnerCaptureSingle(scheme, uuids, deviceName);
                break;
            case ACTION_CAPTURE_MANY:
                SpikeAnalytics.trackPartnerCaptureMany(scheme, uuids, deviceName);
                break;
            case ACTION_FULL_MEASURE:
                SpikeAnalytics.trackPartnerFullMeasure(scheme, uuids, deviceName);
                break;
            case ACTION_ALIGN_ONLY:
                SpikeAnalytics.trackPartnerAlignOnly(scheme, uuids, deviceName);
                break;
            default:
                SpikeAnalytics.trackPartnerCaptureP2P(scheme, uuids, deviceName);
                break;
        }

    }

    /**
     * Produces the same comma-joined form as the capture-ids value in the multi-capture result.
     */
    private String getCommaSeparatedUUIDs(List<SpikeCaptureDescriptor> captures) {
        List<String> uuids = new ArrayList<>();
        for (SpikeCaptureDescriptor capture : captures) {
            uuids.add(capture.getUuid());
        }
        return android.text.TextUtils.join(",", uuids);
    }



    /*=========================================================================
     * Eventbus handlers
     */

    public void onEventMainThread(PartnerSaveCaptureSingleSuccessResponse r) {
        // Builds the URI but does not send it; the send happens after
        // WriteExifToImageSuccessResponse, once the images have been copied. The result uses the
        // descriptor's uuid, while analytics uses the capture's own UUID.
        Log.d(TAG, "Event received: PartnerSaveCaptureSingleSuccessResponse");

        // Received the response from the capture
        // Restore the request parameters from when we were launched
        restoreParameterState();

        SpikeCaptureDescriptor captureDescriptor = r.getCapture();
        SpikeCapture capture = captureDescriptor.getSpikeCapture();
        String imageIdentifier = capture.getFirstStepOrNull().getImageIdentifier();
        generateCaptureSingleResult(captureDescriptor.getUuid(), imageIdentifier);
        sendPartnerAnalytics(ACTION_CAPTURE_SINGLE, capture.getCaptureUUID());
    }



    public void onEventMainThread(PartnerCaptureManyComplete r) {
        // Unlike the single-capture handler, this path sends the result immediately inside
        // generateCaptureManyResult.
        Log.d(TAG, "Event received: PartnerCaptureManyComplete");
        // Received a response from the capture
        // Restore the request parameters from when we were launched
        restoreParameterState();
        List<SpikeCaptureDescriptor> captures = r.getCaptures();
        generateCaptureManyResult(captures);
        sendPartnerAnalytics(ACTION_CAPTURE_MANY, getCommaSeparatedUUIDs(captures));
    }


    /**
     * Align-only sends straight away through sendResultIfReady. Full measure only stores the URI,
     * which the EXIF-write polling later sends.
     */
    public void onEventMainThread(PartnerSavePhotoMeasureSuccessResponse r) {
        Log.d(TAG, "Event received: PartnerSavePhotoMeasureSuccessResponse");
        // Received the response from the measurement
        restoreParameterState();

        SpikeCaptureDescriptor captureDescriptor = r.getCapture();
        SpikeCapture capture = captureDescriptor.getSpikeCapture();
        String uuid = capture.getCaptureUUID();
        String imageIdentifier = capture.getFirstStepOrNull().getImageIdentifier();

        if (!r.isFullMeasure()) {
            generateCaptureSingleResult(uuid, imageIdentifier);
            sendResultIfReady();
        } else {
            generateCaptureMeasureResult(uuid, imageIdentifier);
        }
        if (r.isFullMeasure()) {
            sendPartnerAnalytics(ACTION_FULL_MEASURE, capture.getCaptureUUID());
        } else {
            sendPartnerAnalytics(ACTION_ALIGN_ONLY, capture.getCaptureUUID());
        }

    }


    /**
     * Opens the measurement screen for the saved capture; its
     * PartnerSavePhotoMeasureSuccessResponse later produces the result URI.
     */
    public void onEventMainThread(PartnerSaveCaptureForMeasureSuccessResponse r) {

        Log.d(TAG, "Event received: PartnerSaveCaptureForMeasureSuccessResponse");

        final Context context = PartnerActivity.this;
        final Intent intent;
        if (r.isFullMeasure()) {
            intent = PhotoMeasureActivity.getNewIntentForPartnerFullMeasure(context, r.getCapture());
        } else {
            intent = PhotoMeasureActivity.getNewIntentForPartnerAlignOnly(context, r.getCapture());
        }
        startActivity(intent);
    }


    public void onEventMainThread(PartnerP2PResult p2PResult) {

        // Only stores the ids; the capture id needed for the URI arrives with the
        // WriteExifToImageSuccessResponse event.
        Log.d(TAG, "Event received: PartnerP2PResult");
        // The P2P capture is saved only after its review; its id comes with the save's response
        mP2PResult = p2PResult;
    }


    /**
     * A pending P2P result is turned into a URI using this descriptor's uuid. Image copying then
     * starts for every capture type, whether or not P2P data was present.
     */
    public void onEventMainThread(WriteExifToImageSuccessResponse r) {
        SpikeCaptureDescriptor captureDescriptor = r.getCaptureDescriptor();
        SpikeCapture capture = captureDescriptor.getSpikeCapture();
        Log.d(TAG, "Event received: WriteExifToImageSuccessResponse captureDescriptor: " + captureDescriptor.getUuid());
        if (mP2PResult != null) {
            generateP2PResult(captureDescriptor.getUuid(),
                    mP2PResult.getImageId1(), mP2PResult.getImageId2(), mP2PResult.getImageId1Plus2());
            sendPartnerAnalytics(ACTION_CAPTURE_P2P, captureDescriptor.getUuid());
            mP2PResult = null;
        }

        tryHandlingWriteExifImageSuccess(capture);
    }

    /**
     * The Handler posts to the calling thread's looper and checks again every 100 ms until the
     * capture's XML contents are non-empty. There is no retry limit. The four copies run in this
     * fixed order, then the pending URI, if any, is sent.
     */
    private void tryHandlingWriteExifImageSuccess(final SpikeCapture capture) {
        Log.d(TAG, "tryHandlingWriteExifImageSuccess: ");
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // check to see if we have the SPIKE XML contents - if not, wait and try again
                if (!TextUtils.isEmpty(capture.getSpikeXmlFileContents())) {
                    copyAlignedImage(capture);
                    copyCompositeImage(capture);
                    copyP2PSecondImage(capture);
                    copyP2P1Plus2Image(capture);

                    sendResultIfReady();
                } else {
                    Log.e(TAG, "tryHandlingWriteExifImageSuccess run: file empty, trying again!");
                    tryHandlingWriteExifImageSuccess(capture);
                }

            }
        }, 100);
    }

}
