/*
 * Each public method builds an explicit Intent for one screen, adds the extras that screen reads
 * and starts it from the given activity. The material selection and custom material entry screens
 * are started for a result, so their answer comes back to the calling activity's onActivityResult
 * under REQUEST_SELECT_MATERIAL or REQUEST_CUSTOM_MATERIAL. Extra keys are either the constants
 * below or constants owned by the target activity. Capture lists travel as parcelable array lists.
 */
package com.norvatra.spike.app.utils;

import android.app.Activity;
import android.content.Intent;

import com.norvatra.spike.app.calibration.CompassCalibrationActivity;
import com.norvatra.spike.app.calibration.LaserCalibrationActivity;
import com.norvatra.spike.app.captures.p2p.P2PFromLastCaptureActivity;
import com.norvatra.spike.app.cloud.activities.CloudDeleteActivity;
import com.norvatra.spike.app.cloud.activities.CloudDownloadActivity;
import com.norvatra.spike.app.cloud.activities.CloudIntroActivity;
import com.norvatra.spike.app.cloud.activities.CloudUploadActivity;
import com.norvatra.spike.app.cloud.activities.LoginActivity;
import com.norvatra.spike.app.connection.BluetoothScanActivity;
import com.norvatra.spike.app.gallery.GalleryActivity;
import com.norvatra.spike.app.gallery.GalleryDisplayActivity;
import com.norvatra.spike.app.gallery.folders.EditFolderActivity;
import com.norvatra.spike.app.materials.activities.CalculatorActivity;
import com.norvatra.spike.app.materials.activities.CustomMaterialDataEntryActivity;
import com.norvatra.spike.app.materials.activities.SelectMaterialActivity;
import com.norvatra.spike.app.materials.models.Material;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.preferences.AboutDeviceActivity;
import com.norvatra.spike.app.preferences.PreferencesActivity;
import com.norvatra.spike.app.tutorial.TutorialActivity;
import com.norvatra.spike.app.utils.activities.WebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the app's screens with the extras and request codes their activities read.
 */
public class IntentHelper {

    /**
     * Extra keys shared with the receiving screens. The string itself is what travels in the
     * Intent, so changing it on one side only leaves the receiver finding no extra.
     */
    public static final String EXTRA_SPIKE_CAPTURE_PATH = "com.norvatra.EXTRA_SPIKE_CAPTURE_PATH";
    public static final String EXTRA_FOLDER_DESCRIPTOR = "com.norvatra.EXTRA_FOLDER_DESCRIPTOR";
    public static final String EXTRA_SPIKE_CAPTURES_LIST = "com.norvatra.EXTRA_SPIKE_CAPTURES_LIST";
    public static final String EXTRA_SPIKE_CAPTURE_DESCRIPTOR = "com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR";
    public static final String EXTRA_SPIKE_CUSTOM_MATERIAL = "com.norvatra.EXTRA_SPIKE_CUSTOM_MATERIAL";

    /** Read by CalculatorActivity.onActivityResult. */
    public static final int REQUEST_SELECT_MATERIAL = 2;
    /** Read by SelectMaterialActivity.onActivityResult. */
    public static final int REQUEST_CUSTOM_MATERIAL = 1;

    /** Which pages the tutorial screen shows, and the page the web view screen loads. */
    public static final String EXTRA_TUTORIAL = "com.norvatra.EXTRA_TUTORIAL";
    /**
     * Values of EXTRA_TUTORIAL. TutorialActivity tests only for TUTORIAL_ALIGNMENT, so any other
     * value, this one included, shows the centre-laser pages.
     */
    public static final String TUTORIAL_CENTER_LASER = "center-laser";
    public static final String TUTORIAL_ALIGNMENT = "alignment";
    /**
     * Key of the address that launchInternalWebView passes to the web view screen.
     */
    public static final String EXTRA_URL = "com.norvatra.EXTRA_URL";

    /**
     * The workflow constant is the key of a boolean extra set to true, not a value; for example,
     * the cloud join call puts CLOUD_JOIN_CONNECT_WORKFLOW = true.
     */
    private static void launchBluetoothScanActivity(Activity activity, String workflow) {
        activity.startActivity(new Intent(activity, BluetoothScanActivity.class).putExtra(workflow, true));
    }

    /**
     * Puts no workflow extra at all, unlike the variants below.
     */
    public static void launchBluetoothScanActivity(Activity activity) {
        activity.startActivity(new Intent(activity, BluetoothScanActivity.class));
    }

    public static void launchBluetoothScanActivityForCloudJoin(Activity activity) {
        launchBluetoothScanActivity(activity, BluetoothScanActivity.CLOUD_JOIN_CONNECT_WORKFLOW);
    }

    public static void launchBluetoothScanActivityForPartnerSingleCapture(Activity activity) {
        launchBluetoothScanActivity(activity, BluetoothScanActivity.PARTNER_CAPTURE_SINGLE_WORKFLOW);
    }

    public static void launchBluetoothScanActivityForPartnerCaptureMany(Activity activity) {
        launchBluetoothScanActivity(activity, BluetoothScanActivity.PARTNER_CAPTURE_MANY_WORKFLOW);
    }

    public static void launchBluetoothScanActivityForPartnerCaptureP2P(Activity activity) {
        launchBluetoothScanActivity(activity, BluetoothScanActivity.PARTNER_CAPTURE_P2P_WORKFLOW);
    }

    public static void launchBluetoothScanActivityForPartnerFullMeasure(Activity activity) {
        launchBluetoothScanActivity(activity, BluetoothScanActivity.PARTNER_CAPTURE_FULL_MEASURE_WORKFLOW);
    }

    public static void launchBluetoothScanActivityForPartnerAlignOnly(Activity activity) {
        launchBluetoothScanActivity(activity, BluetoothScanActivity.PARTNER_CAPTURE_ALIGN_WORKFLOW);
    }

    public static void launchGalleryActivity(Activity activity) {
        activity.startActivity(new Intent(activity, GalleryActivity.class));
    }

    public static void launchSettings(Activity activity, boolean modal) {
        // The modal flag travels under PreferencesActivity's own key and is always present, true
        // or false.
        activity.startActivity(new Intent(activity, PreferencesActivity.class).putExtra(PreferencesActivity.PARAM_MODE_MODAL, modal));
    }

    /**
     * Same activity as the alignment tutorial; only the EXTRA_TUTORIAL value differs.
     */
    public static void launchCenterLaserTutorial(Activity activity) {
        activity.startActivity(new Intent(activity, TutorialActivity.class).putExtra(EXTRA_TUTORIAL, TUTORIAL_CENTER_LASER));
    }

    public static void launchAlignmentTutorial(Activity activity) {
        activity.startActivity(new Intent(activity, TutorialActivity.class).putExtra(EXTRA_TUTORIAL, TUTORIAL_ALIGNMENT));
    }

    public static void launchInternalWebView(Activity activity, String url) {
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra(EXTRA_URL, url));
    }

    public static void launchLaserAlignmentActivity(Activity activity) {
        activity.startActivity(new Intent(activity, LaserCalibrationActivity.class));
    }

    public static void launchCompassCalibrationActivity(Activity activity) {
        activity.startActivity(new Intent(activity, CompassCalibrationActivity.class));
    }

    public static void launchAboutYourSpikeActivity(Activity activity) {
        activity.startActivity(new Intent(activity, AboutDeviceActivity.class));
    }

    /**
     * The cloud intro screen offers logging in or joining.
     */
    public static void launchNotLoggedCloud(Activity activity) {
        activity.startActivity(new Intent(activity, CloudIntroActivity.class));
    }

    public static void launchLogin(Activity activity, boolean formModeLogin) {
        // formModeLogin is always put, so the login screen gets an explicit true or false.
        activity.startActivity(new Intent(activity, LoginActivity.class).putExtra(LoginActivity.PARAM_FORM_MODE_LOGIN, formModeLogin));
    }

    /**
     * The captures to download travel in Cloud.SpikeCaptureEntityList.
     */
    public static void launchCloudDownloadActivity(Activity activity) {
        activity.startActivity(new Intent(activity, CloudDownloadActivity.class));
    }

    /**
     * The captures to delete travel in Cloud.SpikeCaptureEntityList.
     */
    public static void deleteFromCloud(Activity activity) {
        activity.startActivity(new Intent(activity, CloudDeleteActivity.class));
    }

    /**
     * A null folder opens the screen for a new folder.
     */
    public static void launchEditFolderActivity(Activity activity, FolderDescriptor folderDescriptor) {
        Intent intent = new Intent(activity, EditFolderActivity.class);
        // A null folder adds no extra, so the edit screen reads the key as absent.
        if (folderDescriptor != null) {
            intent.putExtra(EXTRA_FOLDER_DESCRIPTOR, folderDescriptor);
        }
        activity.startActivity(intent);
    }

    public static void launchMaterialSelectionActivity(Activity activity, String captureFolderPath) {
        Intent intent = new Intent(activity, SelectMaterialActivity.class).putExtra(EXTRA_SPIKE_CAPTURE_PATH, captureFolderPath);
        // captureFolderPath goes under EXTRA_SPIKE_CAPTURE_PATH. The result returns only to the
        // activity passed in, so that activity must be the one handling REQUEST_SELECT_MATERIAL.
        activity.startActivityForResult(intent, REQUEST_SELECT_MATERIAL);
    }

    public static void launchCustomMaterialSelectionActivity(Activity activity, Material material) {
        Intent intent = new Intent(activity, CustomMaterialDataEntryActivity.class).putExtra(EXTRA_SPIKE_CUSTOM_MATERIAL, material);
        // The material to edit goes under EXTRA_SPIKE_CUSTOM_MATERIAL and the answer returns to
        // the calling activity under REQUEST_CUSTOM_MATERIAL. The two request codes differ, so one
        // activity can tell both results apart.
        activity.startActivityForResult(intent, REQUEST_CUSTOM_MATERIAL);
    }

    public static void launchCalculator(Activity activity, SpikeCaptureDescriptor captureDescriptor) {
        // Unlike the gallery display, the calculator gets one descriptor as a single parcelable
        // extra, not a list.
        activity.startActivity(new Intent(activity, CalculatorActivity.class).putExtra(EXTRA_SPIKE_CAPTURE_DESCRIPTOR, captureDescriptor));
    }

    public static void launchCloudUploadActivity(Activity activity, List<SpikeCaptureDescriptor> captureDescriptors) {
        // putParcelableArrayListExtra takes only an ArrayList, so the list is copied into one;
        // callers can therefore pass any List, including an immutable one.
        activity.startActivity(new Intent(activity, CloudUploadActivity.class)
                .putParcelableArrayListExtra(EXTRA_SPIKE_CAPTURES_LIST, new ArrayList<>(captureDescriptors)));
    }

    /**
     * Pages through the given captures, starting at the one whose capture path is capturePath.
     */
    public static void launchGalleryDisplayActivity(Activity activity, String capturePath, List<SpikeCaptureDescriptor> captureDescriptors) {
        activity.startActivity(new Intent(activity, GalleryDisplayActivity.class)
                .putExtra(EXTRA_SPIKE_CAPTURE_PATH, capturePath)
                .putParcelableArrayListExtra(EXTRA_SPIKE_CAPTURES_LIST, new ArrayList<>(captureDescriptors)));
    }

    public static void launchGalleryDisplayActivity(Activity activity, SpikeCaptureDescriptor captureDescriptor) {
        // The one-element list is built from the descriptor itself, so the start path is always
        // found in it. singletonList is immutable and not an ArrayList, which the copy in the
        // overload above handles.
        launchGalleryDisplayActivity(activity, captureDescriptor.getCapturePath(), Collections.singletonList(captureDescriptor));
    }

    /**
     * Shows the capture just taken: a point-to-point capture on its own review screen, a photo
     * measure capture in the gallery.
     */
    public static void dispatchActivityForLastCapture(Activity activity, SpikeCaptureDescriptor captureDescriptor) {
        // getCaptureType's text must be a SpikeCaptureType constant name: Enum.valueOf throws
        // IllegalArgumentException for any other name and NullPointerException for null. Every
        // type except POINT_TO_POINT takes the gallery path.
        if (SpikeCaptureType.valueOf(captureDescriptor.getCaptureType()) == SpikeCaptureType.POINT_TO_POINT) {
            // The review screen builds its own Intent, so its extras are set there rather than
            // here.
            activity.startActivity(P2PFromLastCaptureActivity.getNewIntent(activity, captureDescriptor));
        } else {
            launchGalleryDisplayActivity(activity, captureDescriptor);
        }
    }
}
