/*
 * Hosts a WebView that runs a bundled JavaScript measuring toolkit over one captured photo, and
 * bridges it to native geometry and to the app's save pipeline. onCreate reads the capture
 * descriptor from the intent, fixes the screen orientation and configures the native coordinate
 * converter. It then loads the page and shows either the alignment or the measurement step. The
 * page calls back through the methods exposed as IkeToolsLibrary, which hand coordinates to
 * JNIHelper and return JSON strings. A save parses the page's document into the capture's
 * measurements and posts a request on the event bus; the bus responses then close the screen or
 * show an error.
 */
package com.norvatra.spike.app.measurement;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.events.captures.PartnerSavePhotoMeasureRequest;
import com.norvatra.spike.app.events.captures.SavePhotoMeasureCaptureFailureResponse;
import com.norvatra.spike.app.events.captures.SavePhotoMeasureCaptureRequest;
import com.norvatra.spike.app.events.images.GenerateCompositeImagesFailureResponse;
import com.norvatra.spike.app.events.images.GenerateCompositeImagesSuccessResponse;
import com.norvatra.spike.app.models.Dimension;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeMeasurement;
import com.norvatra.spike.app.models.SpikeMeasurementType;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.photomeasure.PhotoMeasureAlignmentStep;
import com.norvatra.spike.app.photomeasure.PhotoMeasureMeasurementStep;
import com.norvatra.spike.app.photomeasure.PhotoMeasureNativeInterface;
import com.norvatra.spike.app.photomeasure.PhotoMeasureStep;
import com.norvatra.spike.app.photomeasure.PhotoMeasureStepNavigation;
import com.norvatra.spike.app.utils.IntentHelper;
import com.norvatra.spike.app.utils.JNIHelper;
import com.norvatra.spike.app.utils.WebViewUnitHelperProxy;
import com.norvatra.spike.app.utils.activities.AbstractActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves two roles: the JavaScript bridge the page calls, and the navigation target the step
 * objects use to switch between alignment and measurement.
 */
public class PhotoMeasureActivity extends AbstractActivity implements PhotoMeasureNativeInterface,
        PhotoMeasureStepNavigation {

    private static final String TAG = PhotoMeasureActivity.class.getSimpleName();

    public static final String KEY_LAYER_AREA = "area";
    public static final String KEY_LAYER_LINE = "line";
    public static final String KEY_LAYER_ALIGNMENT = "alignment";

    /**
     * Keys of the JSON objects returned to the page: areaKey by getAreaSummaryDisplay, areaString
     * and areaValue by getAreaAndDisplay, and the two dimension keys by getDimensionsAndDisplay.
     */
    private static final String jsonAreaLabel = "areaKey";
    private static final String jsonAreaString = "areaString";
    private static final String jsonAreaValue = "areaValue";
    private static final String jsonDimValue = "dimensionValues";
    private static final String jsonDimsString = "dimensionStrings";

    /**
     * Maps an element id to a space-separated transform string. hackSaveTransformation fills it
     * and saveMeasurement splices its entries into every later save document; entries are never
     * removed while the activity lives.
     */
    private Map<String, String> mMapHackIdToTrans = new HashMap<>();
    /**
     * Page shipped in the app's assets; initialiseWebView appends the query string that tells the
     * page what to load.
     */
    private static final String jsHTMLURL = "file:///android_asset/spike-photogrammetry-toolkit-build/index.html";

    private static final String EXTRA_CAPTURE_DESCRIPTOR = "capturedescriptor";
    private static final String EXTRA_PARTNER_FULL_MEASURE = "partnermeasure";
    private static final String EXTRA_PARTNER_ALIGN_ONLY = "partneralign";
    /**
     * Bundle key under which the soft-save flag survives activity recreation.
     */
    private static final String WEBVIEW_SOFT_SAVED_STATE = "webViewSaved";

    private SpikeCaptureDescriptor mCaptureDescriptor;
    private SpikeCapture spikeCapture;

    private PhotoMeasureWebView mWebView;
    private PhotoMeasureZoomWindow zoomWindow;
    /**
     * Re-read from preferences on every onResume; only when true does UpdateAlignQuadAndGetGrid
     * add grid lines to its reply.
     */
    private boolean mDrawAlignmentGrid;
    /**
     * True once onPause has asked the page to soft save; passed as restore=true the next time the
     * page is loaded, and kept across recreation through the instance state.
     */
    private boolean mWebViewMeasurementsSoftSaved;

    private ProgressDialog mSaveProgressDialog;
    /**
     * Set on any grab-handle activity reported by the page. It decides whether onPause soft saves
     * and whether back asks for confirmation.
     */
    private boolean mMeasurementsChangedByUser;
    /**
     * Set only while the alignment step is current; the steps read it through
     * alignmentTouchedByUser.
     */
    private boolean mAlignmentTouchedByUser;

    private boolean mPartnerFullMeasure;
    private boolean mPartnerAlignOnly;

    /**
     * Step now on screen; it is replaced, not reused, on each switch, and menu handling and
     * add/remove-mode callbacks are delegated to it.
     */
    private PhotoMeasureStep mCurrentPhotoMeasureStep;

    private ViewGroup mActionsBarContainer;
    private boolean isCaptureLandscape;


    /**
     * Plain flow: neither partner flag is set, so both read as false in checkForPartnerWorkflows.
     */
    public static Intent getNewIntent(Context context, SpikeCaptureDescriptor captureDescriptor) {
        Intent intent = new Intent(context, PhotoMeasureActivity.class);
        intent.putExtra(EXTRA_CAPTURE_DESCRIPTOR, captureDescriptor);
        return intent;
    }

    /**
     * With this flag, a full (non-soft) save posts a partner save request instead of the ordinary
     * save request.
     */
    public static Intent getNewIntentForPartnerFullMeasure(Context context, SpikeCaptureDescriptor captureDescriptor) {
        Intent intent = new Intent(context, PhotoMeasureActivity.class);
        intent.putExtra(EXTRA_CAPTURE_DESCRIPTOR, captureDescriptor);
        intent.putExtra(EXTRA_PARTNER_FULL_MEASURE, true);
        return intent;
    }

    /**
     * With this flag, the first soft save hands the parsed capture to the partner request and
     * closes the screen.
     */
    public static Intent getNewIntentForPartnerAlignOnly(Context context, SpikeCaptureDescriptor captureDescriptor) {
        Intent intent = new Intent(context, PhotoMeasureActivity.class);
        intent.putExtra(EXTRA_CAPTURE_DESCRIPTOR, captureDescriptor);
        intent.putExtra(EXTRA_PARTNER_ALIGN_ONLY, true);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_measure);

        Bundle extras = getIntent().getExtras();
        // The descriptor is mandatory; the screen fails fast rather than running with no capture.
        if (extras == null || extras.getParcelable(EXTRA_CAPTURE_DESCRIPTOR) == null) {
            throw new IllegalArgumentException("PhotoMeasureActivity must be given a SpikeCaptureDescriptor in extras");
        }

        checkForPartnerWorkflows();

        mCaptureDescriptor = extras.getParcelable(EXTRA_CAPTURE_DESCRIPTOR);
        spikeCapture = mCaptureDescriptor.getSpikeCapture();
        mWebView = (PhotoMeasureWebView) findViewById(R.id.web_view);
        mActionsBarContainer = (ViewGroup) findViewById(R.id.actions_bar_container);

        zoomWindow = new PhotoMeasureZoomWindow();
        // A bundle exists only when the activity is being recreated, so a fresh launch always
        // starts with restore=false.
        mWebViewMeasurementsSoftSaved = savedInstanceState != null
                && savedInstanceState.getBoolean(WEBVIEW_SOFT_SAVED_STATE, false);
        mMeasurementsChangedByUser = false;
        mAlignmentTouchedByUser = false;

        // Must follow the assignment of spikeCapture, because the orientation depends on the first
        // step's image size.
        setOrientation();

        // Runs after mWebViewMeasurementsSoftSaved is read, since that flag becomes the page's
        // restore parameter.
        initialiseSpikeCapture();
        // Requires mWebView to be bound, because each step is built around it.
        showCurrentCapturePhotoMeasureStep();
    }

    private void checkForPartnerWorkflows() {
        Intent intent = getIntent();
        mPartnerFullMeasure = intent.getBooleanExtra(EXTRA_PARTNER_FULL_MEASURE, false);
        mPartnerAlignOnly = intent.getBooleanExtra(EXTRA_PARTNER_ALIGN_ONLY, false);
    }

    private void setOrientation() {
        // Also caches the result, which initialiseWebView uses to pick the page's
        // imageFitDimension.
        isCaptureLandscape = isCaptureLandscape();
        // If tablet and landscape capture, lock to landscape orientation
        if (getResources().getBoolean(R.bool.isTablet) && isCaptureLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Landscape only when the first step's image is wider than tall; for example 4000×3000 gives
     * true. A square image or no step counts as portrait.
     */
    private boolean isCaptureLandscape() {
        SpikeStep fullScaleStep = spikeCapture.getFirstStepOrNull();
        if (fullScaleStep != null) {
            Dimension dimImage = fullScaleStep.getImageDimensionsInPixels();
            if (dimImage.width > dimImage.height) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here lets the onEventMainThread handlers receive save and composite results
        // only while the screen is in the foreground.
        SpikeApplication.getEventBus().register(this);

        // Assumes the capture has a first step; the zoom window is rebuilt from its full-scale
        // image on every resume.
        zoomWindow.initialize(this, spikeCapture.getFirstStepOrNull().getFullScaleImage());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mDrawAlignmentGrid = prefs.getBoolean(getString(R.string.pref_key_enable_alignment_grid), false);

        // resumeTimers undoes pauseTimers from onPause; WebView timers are paused and resumed for
        // all WebViews in the process, not just this one.
        if (mWebView != null) {
            mWebView.resumeTimers();
            mWebView.setVisibility(View.VISIBLE);
        }
        // Re-applies the current step's action bar and menu after the pause.
        mCurrentPhotoMeasureStep.show(getActionBar(), mActionsBarContainer);
        invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        // Unregistering first means a save result that arrives while paused is not handled here.
        SpikeApplication.getEventBus().unregister(this);
        if (mMeasurementsChangedByUser) {
            // Asks the page to soft save its state, and records that the next page load should
            // restore it.
            mWebView.loadUrl("javascript:Measurement.application.softSave()", null);
            mWebViewMeasurementsSoftSaved = true;
        }
        if (mWebView != null) {
            mWebView.pauseTimers();
            mWebView.setVisibility(View.GONE);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, Yes saves through the web view, No leaves without saving, and
        // Cancel stays on the screen.
        if (mMeasurementsChangedByUser) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.cancel_confirmation_title)
                    .setMessage(R.string.cancel_confirmation_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mWebView.save(false);
                        }
                    })
                    .setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Calls the superclass directly so this override, and its dialog, is
                            // not entered again.
                            PhotoMeasureActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Records whether a soft save happened, so the restore parameter matches it.
        outState.putBoolean(WEBVIEW_SOFT_SAVED_STATE, mWebViewMeasurementsSoftSaved);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        // Mirrors onSaveInstanceState; onCreate has already read the same value from the bundle.
        mWebViewMeasurementsSoftSaved = savedInstanceState.getBoolean(WEBVIEW_SOFT_SAVED_STATE, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_measure, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mCurrentPhotoMeasureStep != null) {
            mCurrentPhotoMeasureStep.onPrepareOptionsMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The current step gets the first chance at each item; Home then goes through
        // onBackPressed so the unsaved-changes prompt still applies.
        if (mCurrentPhotoMeasureStep != null && mCurrentPhotoMeasureStep.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void showAlignmentStep() {
        // Creates a fresh step, shows it, then invalidates the menu so onPrepareOptionsMenu
        // consults the new step.
        mCurrentPhotoMeasureStep = new PhotoMeasureAlignmentStep(this, this, mWebView);
        mCurrentPhotoMeasureStep.show(getActionBar(), mActionsBarContainer);
        invalidateOptionsMenu();
    }

    @Override
    public void showMeasurementStep() {
        mCurrentPhotoMeasureStep = new PhotoMeasureMeasurementStep(this, this, mWebView);
        mCurrentPhotoMeasureStep.show(getActionBar(), mActionsBarContainer);
        invalidateOptionsMenu();
    }

    @Override
    public void showAlignmentRequiredAlert() {
        Log.d(TAG, "Alignment not manually updated");
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.alert_alignment_required_text))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }

    @Override
    public boolean alignmentTouchedByUser() {
        // Lets the steps check whether the user has moved an alignment handle before they
        // continue.
        return mAlignmentTouchedByUser;
    }

    @Override
    public void showAlignmentHelp() {
        IntentHelper.launchAlignmentTutorial(this);
    }

    private void initialiseSpikeCapture() {
        initialiseSpikeStep(spikeCapture.getFirstStepOrNull());
    }

    /**
     * A capture that already has an alignment measurement opens straight into measuring; otherwise
     * alignment comes first.
     */
    private void showCurrentCapturePhotoMeasureStep() {
        if (!spikeCapture.hasAlignmentMeasurement()) {
            showAlignmentStep();
        } else {
            showMeasurementStep();
        }
    }

    private void initialiseSpikeStep(SpikeStep s) {
        final Dimension dim = s.getImageDimensionsInPixels();
        // Configures native geometry from the image's pixel size and the camera's horizontal and
        // vertical view angles before the page is loaded and can call back.
        JNIHelper.getInstance().setCoordinateConverter(dim.width, dim.height, s.getCameraData().getCaptureHorizontalViewAngle(), s.getCameraData().getCaptureVerticalViewAngle());
        initialiseWebView(s.getImagePath(), mWebViewMeasurementsSoftSaved);
    }

    //region General JS Functions


    public void initialiseWebView(String path, boolean softSave) {
        Log.d(TAG, "oninitialiseWebView()");

        String theme = "spike";
        if (SpikeApplication.isSMP()) {
            theme = "stanley";
        }

        String imageFitDimension = "";
        // Only a tablet showing a landscape capture asks the page to fit the image to its width,
        // matching the landscape lock in setOrientation.
        if (getResources().getBoolean(R.bool.isTablet) && isCaptureLandscape) {
            imageFitDimension = "width";
        }

        // The interfaces are registered before loadUrl, because a WebView exposes added interfaces
        // to pages loaded after the call.
        mWebView.addJavascriptInterface(this, "IkeToolsLibrary");
        mWebView.addJavascriptInterface(WebViewUnitHelperProxy.getInstance(), "UnitHelper");

        String callPath = jsHTMLURL + String.format("?platform=android&imagepath=%s&restore=%s&theme=%s&imageFitDimension=%s", path, Boolean.toString(softSave), theme, imageFitDimension);
        mWebView.loadUrl(callPath, null);

    }

    //endregion

    //region Event Handlers

    public void onEventMainThread(SavePhotoMeasureCaptureFailureResponse response) {
        Log.e(TAG, "Error saving measurements", response.getException());
        hideSaveProgressDialog();
        displayAlert("Error saving measurements");
    }

    public void onEventMainThread(GenerateCompositeImagesSuccessResponse response) {
        // Bus events reach every subscriber, so only the result for this capture's UUID closes the
        // screen; this response marks the end of a full save.
        if (response.getCaptureDescriptor().getUuid().equals(mCaptureDescriptor.getUuid())) {
            hideSaveProgressDialog();
            finish();
        }
    }

    public void onEventMainThread(GenerateCompositeImagesFailureResponse response) {
        Log.e(TAG, "Error saving measurements", response.getException());
        hideSaveProgressDialog();
        displayAlert("Error saving measurements");
    }

    //endregion

    //region Javascript Methods

    //region General Methods

    @JavascriptInterface
    @Override
    public void displayAlert(final String message) {
        // Bridge calls arrive off the UI thread, so the toast is posted to it.
        Log.d(TAG, "displayAlert: ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PhotoMeasureActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    //endregion

    //region Zooming and Panning Methods

    @JavascriptInterface
    @Override
    public void setGrabHandleActive(final boolean active) {
        // Runs on the bridge thread and only updates flags and the zoom window; any grab-handle
        // activity counts as a user change.
        Log.d(TAG, "setGrabHandleActive: ");
        if (mCurrentPhotoMeasureStep instanceof PhotoMeasureAlignmentStep)
            mAlignmentTouchedByUser = true;

        mMeasurementsChangedByUser = true;

        zoomWindow.onGrabHandlerActive(this, active);
    }
    @JavascriptInterface
    @Override
    public void setAddMode(final String addMode) {
        Log.d(TAG, "setAddMode: ");
        // Step views are changed on the UI thread because this method is called from the
        // JavaScript bridge.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCurrentPhotoMeasureStep.setAddModeState(addMode);
            }
        });
    }

    @JavascriptInterface
    @Override
    public void setGrabHandleSelected(final boolean selected) {
        Log.d(TAG, "setGrabHandleSelected: ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCurrentPhotoMeasureStep.setRemoveModeState(selected);
            }
        });
    }

    @JavascriptInterface
    @Override
    public void setGrabHandleCenter(final int centerX, final int centerY, final int touchX, final int touchY) {
        Log.d(TAG, "setGrabHandleCenter: ");
        zoomWindow.onGrabHandlerCenter(this, centerX, centerY, touchX, touchY);
    }

    //endregion

    //region Save and Load Methods

    @JavascriptInterface
    @Override
    public void saveMeasurement(String docString, boolean softSave) {
        // Receives the page's measurement document. It parses the document into the capture and
        // posts a partner or ordinary save request; a full save (softSave false) also shows a
        // progress dialog.
        try {
            Log.d(TAG, "saveMeasurement: " + docString);

            // show progress dialog
            if (!softSave) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSaveProgressDialog();
                    }
                });
            }

            // hack out transformation tracking
            for (String id : mMapHackIdToTrans.keySet()) {
                if (docString.indexOf(id) >= 0) {
                    int nPartialIdx = docString.indexOf("matrix(1 0 0 1 0 0)", docString.indexOf(id));
                    docString = docString.substring(0, nPartialIdx) + mMapHackIdToTrans.get(id) + docString.substring(nPartialIdx + 19);
                }
            }

            JSONObject json = new JSONObject(docString);

            // The capture is emptied and rebuilt from all four arrays; a missing array throws
            // JSONException and ends up in the catch below.
            spikeCapture.clearMeasurements();

            extractMeasurements(json, "alignment_polygons", SpikeMeasurementType.ALIGNMENT);
            extractMeasurements(json, "main_polygons", SpikeMeasurementType.MAIN);
            extractMeasurements(json, "cutout_polygons", SpikeMeasurementType.CUTOUT);
            extractMeasurements(json, "polylines", SpikeMeasurementType.LINE);

            // if only alignment is required by partner, hand over to partner and finish
            if (softSave && mPartnerAlignOnly) {
                SpikeApplication.getEventBus().post(new PartnerSavePhotoMeasureRequest(mCaptureDescriptor, spikeCapture, false, false));
                finish();
                return;
            }

            // Full partner saves go to the partner request with both flags true. All other cases
            // post the ordinary request, whose last argument is true only for a full save.
            if (mPartnerFullMeasure && !softSave) {
                SpikeApplication.getEventBus().post(new PartnerSavePhotoMeasureRequest(mCaptureDescriptor, spikeCapture, true, !softSave));
            } else {
                SpikeApplication.getEventBus().post(new SavePhotoMeasureCaptureRequest(mCaptureDescriptor, spikeCapture, !softSave));
            }

        } catch (Exception ex) {
            // The progress dialog was only shown for full saves, so only those hide it here.
            if (!softSave) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideSaveProgressDialog();
                    }
                });
            }
            displayAlert("Error saving measurements");
            Log.e(TAG, "Error saving measurements", ex);
        }
    }

    @JavascriptInterface
    @Override
    public void hackSaveTransformation(String id, String stringTransform) {
        // Turns an array-style string into space-separated tokens; for example ["m1","m2"] becomes
        // m1 m2. The result is kept under the id for saveMeasurement.
        Log.d(TAG, "hackSaveTransformation: id: " + id + " transformation " + stringTransform);
        // hack out transformation tracking
        stringTransform = stringTransform.replace("[\"", "");
        stringTransform = stringTransform.replace("\",\"", " ");
        stringTransform = stringTransform.replace("\"]", "");
        Log.d(TAG, "      " + stringTransform);
        mMapHackIdToTrans.put(id, stringTransform);
    }

    private void showSaveProgressDialog() {
        // Indeterminate dialog kept in a field so hideSaveProgressDialog can dismiss it later.
        mSaveProgressDialog = ProgressDialog.show(this,
                getString(R.string.photomeasure_save_dialog_title),
                getString(R.string.photomeasure_save_dialog_message),
                true);
    }

    private void hideSaveProgressDialog() {
        // Null check, because a failure response can arrive without a dialog ever having been
        // shown.
        if (mSaveProgressDialog != null) {
            mSaveProgressDialog.dismiss();
        }
    }

    private void extractMeasurements(JSONObject rootMeasurementObject, String polygonArrayName, SpikeMeasurementType type) throws JSONException {
        // getJSONArray throws when the named array is absent, so each of the four arrays must be
        // present in the document, even if empty.
        JSONArray arrayPolygons = rootMeasurementObject.getJSONArray(polygonArrayName);
        for (int i = 0; i < arrayPolygons.length(); i++) {
            // Copies the page's shape and totalDimension into the svg and circumference keys
            // before handing each object to the type's deserializer.
            arrayPolygons.getJSONObject(i).put("svg", arrayPolygons.getJSONObject(i).getString("shape"));
            arrayPolygons.getJSONObject(i).put("circumference", arrayPolygons.getJSONObject(i).getDouble("totalDimension"));
            SpikeMeasurement spikeMeasurement = type.deserializeJSON(arrayPolygons.getJSONObject(i));
            spikeCapture.addMeasurement(spikeMeasurement);
        }
    }

    @JavascriptInterface
    @Override
    public String getSavedMeasurement() {

        JSONObject json = new JSONObject();
        JSONArray alignment_polygons = new JSONArray();
        JSONArray main_polygons = new JSONArray();
        JSONArray cutout_polygons = new JSONArray();
        JSONArray polylines = new JSONArray();

        for(SpikeMeasurement m : spikeCapture.getSpikeMeasurements()) {
            try {
                JSONObject json1 = new JSONObject();
                json1.put("shape", m.getSvgString());
                // There is no default branch, so a measurement of any other type is left out of
                // the reply.
                switch (m.getType()) {
                    case ALIGNMENT:
                        alignment_polygons.put(json1);
                        break;
                    case MAIN:
                        main_polygons.put(json1);
                        break;
                    case CUTOUT:
                        cutout_polygons.put(json1);
                        break;
                    case LINE:
                        polylines.put(json1);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            json.put("alignment_polygons", alignment_polygons);
            json.put("main_polygons", main_polygons);
            json.put("cutout_polygons", cutout_polygons);
            json.put("polylines", polylines);
            json.put("activeLayer", mCurrentPhotoMeasureStep.getLayerKey());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return json.toString();
    }
    //endregion

    //region Measurement Methods

    @JavascriptInterface
    @Override
    public void setAlignmentQuad(String quad) {
        try {
            double[][] points = parseJSONPoints(quad);
            double laserDistance = spikeCapture.getFirstStepOrNull().getSpikeData().getLaserDistance();
            JNIHelper.getInstance().setAlignmentQuadPoints(points, points.length, laserDistance);
        } catch (JSONException e) {
            Log.e(PhotoMeasureActivity.class.getSimpleName(), e.getMessage());
            displayAlert(getString(R.string.display_error_for_JSON_exception));
        }
    }

    @JavascriptInterface
    @Override
    public String UpdateAlignQuadAndGetGrid(String quad) {

        try {

            double[][] points = parseJSONPoints(quad);
            double laserDistance = spikeCapture.getFirstStepOrNull().getSpikeData().getLaserDistance();

            JNIHelper.getInstance().setAlignmentQuadPoints(points, points.length, laserDistance);

            JSONObject jsonAlignmentGrid = new JSONObject(getDimensionsAndDisplay(quad, true));

            if (mDrawAlignmentGrid) {

                // wh[0] and wh[1] are the width and height returned by native code and are passed
                // unchanged to each CalculateLineArray call.
                double[] wh = JNIHelper.getInstance().CalculateWidthAndHeightmpc(points, points.length, laserDistance);
                List<Object> arrGridPoints = new ArrayList<>();

                arrGridPoints.add(JNIHelper.getInstance().CalculateLineArray(wh[0], wh[1], 0));
                arrGridPoints.add(JNIHelper.getInstance().CalculateLineArray(wh[0], wh[1], 1));
                arrGridPoints.add(JNIHelper.getInstance().CalculateLineArray(wh[0], wh[1], 2));
                arrGridPoints.add(JNIHelper.getInstance().CalculateLineArray(wh[0], wh[1], 3));

                JSONArray jsonArrGridPoints = new JSONArray(arrGridPoints.toArray());
                jsonAlignmentGrid.put("alignmentGridPoint", jsonArrGridPoints);
            }

            return jsonAlignmentGrid.toString();

        } catch (JSONException e) {
            Log.e(PhotoMeasureActivity.class.getSimpleName(), e.getMessage());
            displayAlert(getString(R.string.display_error_for_JSON_exception));
        }

        return null;
    }

    @JavascriptInterface
    @Override
    public String adjustForWonking(String polygon, int wonking) {
        Log.d(TAG, "adjustForWonking()");
        try {
            double[][] points = parseJSONPoints(polygon);
            String dimensionArrayJSON = JNIHelper.getInstance().calculatePolygonWonking(points, points.length, wonking);
            return dimensionArrayJSON;
        } catch (JSONException e) {
            Log.e(PhotoMeasureActivity.class.getSimpleName(), e.getMessage());
            displayAlert(getString(R.string.display_error_for_JSON_exception));
        }
        return null;
    }

    @JavascriptInterface
    @Override
    public String getDimensionsAndDisplay(String polygon, boolean bIsPolygon) {
        Log.d(TAG, "getDimensionsAndDisplay()");
        try {

            double[][] points = parseJSONPoints(polygon);

            double[] dimensions = JNIHelper.getInstance().getPolygonDimensions(points, points.length, bIsPolygon);

            List<String> internalStrRep = new ArrayList<>();
            for (double dimension : dimensions) {
                internalStrRep.add(WebViewUnitHelperProxy.getInstance().getMeasurementForDisplay(dimension));
            }

            JSONObject obj = new JSONObject();
            obj.put(jsonDimValue, new JSONArray(dimensions));
            obj.put(jsonDimsString, new JSONArray(internalStrRep.toArray()));

            return obj.toString();

        } catch (JSONException e) {
            Log.e(PhotoMeasureActivity.class.getSimpleName(), e.getMessage());
            displayAlert(getString(R.string.display_error_for_JSON_exception));
        }
        return null;
    }

    @JavascriptInterface
    @Override
    public String getAreaAndDisplay(String polygon) {
        Log.d(TAG, "getAreaAndDisplay()");

        try {
            double[][] points = parseJSONPoints(polygon);
            double area = JNIHelper.getInstance().getPolygonArea(points, points.length);

            WebViewUnitHelperProxy helper = WebViewUnitHelperProxy.getInstance();
            String internalStrRep = helper.getSquaredMeasurementForDisplay(area);

            JSONObject obj = new JSONObject();
            obj.put(jsonAreaValue, area);
            obj.put(jsonAreaString, internalStrRep);
            return obj.toString();

        } catch (JSONException e) {
            Log.e(PhotoMeasureActivity.class.getSimpleName(), e.getMessage());
            displayAlert(getString(R.string.display_error_for_JSON_exception));
        }

        return null;
    }

    @JavascriptInterface
    @Override
    public String getAreaSummaryDisplay(double totalArea, double subtractArea) {
        Log.d(TAG, "getAreaSummaryDisplay()");
        try {

            String areaString = String.format(Resources.getSystem().getConfiguration().locale, "%s = %s - %s = %s",
                    getString(R.string.area),
                    WebViewUnitHelperProxy.getInstance().getSquaredMeasurementForDisplay(totalArea),
                    WebViewUnitHelperProxy.getInstance().getSquaredMeasurementForDisplay(subtractArea),
                    WebViewUnitHelperProxy.getInstance().getSquaredMeasurementForDisplay(totalArea - subtractArea));

            JSONObject obj = new JSONObject();
            obj.put(jsonAreaLabel, areaString);
            return obj.toString();

        } catch (JSONException e) {
            Log.e(PhotoMeasureActivity.class.getSimpleName(), e.getMessage());
            displayAlert(getString(R.string.display_error_for_JSON_exception));
        }

        return null;

    }

    /**
     * Turns [[x,y],…] into an n×2 array; for example, [[10,20],[30,40]] gives {{10,20},{30,40}}. A
     * point with a single number leaves its y at 0.0.
     */
    private double[][] parseJSONPoints(String polygon) throws JSONException {
        JSONArray polygonAsJSON = new JSONArray(polygon);
        double[][] points = new double[polygonAsJSON.length()][2];
        for (int k = 0; k < polygonAsJSON.length(); k++) {
            JSONArray p = polygonAsJSON.getJSONArray(k);
            for (int kk = 0; kk < p.length(); kk++) {
                points[k][kk] = p.getDouble(kk);
            }
        }
        return points;
    }

    //endregion

    //endregion

    //region Javascript Details API

    @JavascriptInterface
    @Override
    public void displayTipAfterAlignmentSet() {
        Log.d(TAG, "displayTipAfterAlignmentSet: ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    //endregion

}
