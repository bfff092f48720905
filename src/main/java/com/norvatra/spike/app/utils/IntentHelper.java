package com.norvatra.spike.app.utils;

import android.app.Activity;
import android.content.Intent;

import com.norvatra.spike.app.materials.models.Material;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the app's screens with the extras and request codes their activities read.
 *
 * The screens are named by class name rather than by class: most of them start others through
 * this helper in turn, so naming them here would tie every screen's build to every other's.
 * Each extra key is the one the target reads (its constant is named beside it).
 */
public class IntentHelper {

    private static final String PACKAGE = "com.norvatra.spike.app";

    static final String BLUETOOTH_SCAN_ACTIVITY = PACKAGE + ".connection.BluetoothScanActivity";
    static final String GALLERY_ACTIVITY = PACKAGE + ".gallery.GalleryActivity";
    static final String PREFERENCES_ACTIVITY = PACKAGE + ".preferences.PreferencesActivity";
    static final String ABOUT_DEVICE_ACTIVITY = PACKAGE + ".preferences.AboutDeviceActivity";
    static final String LASER_CALIBRATION_ACTIVITY = PACKAGE + ".calibration.LaserCalibrationActivity";
    static final String COMPASS_CALIBRATION_ACTIVITY = PACKAGE + ".calibration.CompassCalibrationActivity";
    static final String CLOUD_INTRO_ACTIVITY = PACKAGE + ".cloud.activities.CloudIntroActivity";
    static final String LOGIN_ACTIVITY = PACKAGE + ".cloud.activities.LoginActivity";
    static final String CLOUD_DOWNLOAD_ACTIVITY = PACKAGE + ".cloud.activities.CloudDownloadActivity";
    static final String CLOUD_DELETE_ACTIVITY = PACKAGE + ".cloud.activities.CloudDeleteActivity";
    static final String EDIT_FOLDER_ACTIVITY = PACKAGE + ".gallery.folders.EditFolderActivity";
    static final String SELECT_MATERIAL_ACTIVITY = PACKAGE + ".materials.activities.SelectMaterialActivity";
    static final String CUSTOM_MATERIAL_DATA_ENTRY_ACTIVITY = PACKAGE + ".materials.activities.CustomMaterialDataEntryActivity";
    static final String CALCULATOR_ACTIVITY = PACKAGE + ".materials.activities.CalculatorActivity";
    static final String CLOUD_UPLOAD_ACTIVITY = PACKAGE + ".cloud.activities.CloudUploadActivity";
    static final String GALLERY_DISPLAY_ACTIVITY = PACKAGE + ".gallery.GalleryDisplayActivity";
    static final String P2P_FROM_LAST_CAPTURE_ACTIVITY = PACKAGE + ".captures.p2p.P2PFromLastCaptureActivity";
    static final String TUTORIAL_ACTIVITY = PACKAGE + ".tutorial.TutorialActivity";
    static final String WEB_VIEW_ACTIVITY = PACKAGE + ".utils.activities.WebViewActivity";

    /** BluetoothScanActivity's workflow flags; only their presence is tested. */
    static final String CLOUD_JOIN_CONNECT_WORKFLOW = "cloudjoinworkflow";
    static final String PARTNER_CAPTURE_SINGLE_WORKFLOW = "partnercapturesingle";
    static final String PARTNER_CAPTURE_P2P_WORKFLOW = "partnercapturep2p";
    static final String PARTNER_CAPTURE_MANY_WORKFLOW = "partnercapturemany";
    static final String PARTNER_CAPTURE_FULL_MEASURE_WORKFLOW = "partnercapturemeasure";
    static final String PARTNER_CAPTURE_ALIGN_WORKFLOW = "partnercapturealign";

    /** PreferencesActivity.PARAM_MODE_MODAL */
    static final String PARAM_MODE_MODAL = "mode_modal";
    /** LoginActivity.PARAM_FORM_MODE_LOGIN */
    static final String PARAM_FORM_MODE_LOGIN = "formModeLogin";

    public static final String EXTRA_SPIKE_CAPTURE_PATH = "com.norvatra.EXTRA_SPIKE_CAPTURE_PATH";
    public static final String EXTRA_FOLDER_DESCRIPTOR = "com.norvatra.EXTRA_FOLDER_DESCRIPTOR";
    public static final String EXTRA_SPIKE_CAPTURES_LIST = "com.norvatra.EXTRA_SPIKE_CAPTURES_LIST";
    public static final String EXTRA_SPIKE_CAPTURE_DESCRIPTOR = "com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR";
    public static final String EXTRA_SPIKE_CUSTOM_MATERIAL = "com.norvatra.EXTRA_SPIKE_CUSTOM_MATERIAL";
    /** P2PFromLastCaptureActivity.CAPTURE_DESCRIPTOR_KEY */
    static final String P2P_CAPTURE_DESCRIPTOR_KEY = "CAPTURE_DESCRIPTOR_KEY";

    /** Read by CalculatorActivity.onActivityResult. */
    public static final int REQUEST_SELECT_MATERIAL = 2;
    /** Read by SelectMaterialActivity.onActivityResult. */
    public static final int REQUEST_CUSTOM_MATERIAL = 1;

    /** Which pages the tutorial screen shows, and the page the web view screen loads. */
    public static final String EXTRA_TUTORIAL = "com.norvatra.EXTRA_TUTORIAL";
    public static final String TUTORIAL_CENTER_LASER = "center-laser";
    public static final String TUTORIAL_ALIGNMENT = "alignment";
    public static final String EXTRA_URL = "com.norvatra.EXTRA_URL";

    static Intent intentFor(Activity activity, String className) {
        return new Intent().setClassName(activity, className);
    }

    private static void launchBluetoothScanActivity(Activity activity, String workflow) {
        activity.startActivity(intentFor(activity, BLUETOOTH_SCAN_ACTIVITY).putExtra(workflow, true));
    }

    public static void launchBluetoothScanActivity(Activity activity) {
        activity.startActivity(intentFor(activity, BLUETOOTH_SCAN_ACTIVITY));
    }

    public static void launchBluetoothScanActivityForCloudJoin(Activity activity) {
        launchBluetoothScanActivity(activity, CLOUD_JOIN_CONNECT_WORKFLOW);
    }

    public static void launchBluetoothScanActivityForPartnerSingleCapture(Activity activity) {
        launchBluetoothScanActivity(activity, PARTNER_CAPTURE_SINGLE_WORKFLOW);
    }

    public static void launchBluetoothScanActivityForPartnerCaptureMany(Activity activity) {
        launchBluetoothScanActivity(activity, PARTNER_CAPTURE_MANY_WORKFLOW);
    }

    public static void launchBluetoothScanActivityForPartnerCaptureP2P(Activity activity) {
        launchBluetoothScanActivity(activity, PARTNER_CAPTURE_P2P_WORKFLOW);
    }

    public static void launchBluetoothScanActivityForPartnerFullMeasure(Activity activity) {
        launchBluetoothScanActivity(activity, PARTNER_CAPTURE_FULL_MEASURE_WORKFLOW);
    }

    public static void launchBluetoothScanActivityForPartnerAlignOnly(Activity activity) {
        launchBluetoothScanActivity(activity, PARTNER_CAPTURE_ALIGN_WORKFLOW);
    }

    public static void launchGalleryActivity(Activity activity) {
        activity.startActivity(intentFor(activity, GALLERY_ACTIVITY));
    }

    public static void launchSettings(Activity activity, boolean modal) {
        activity.startActivity(intentFor(activity, PREFERENCES_ACTIVITY).putExtra(PARAM_MODE_MODAL, modal));
    }

    public static void launchCenterLaserTutorial(Activity activity) {
        activity.startActivity(intentFor(activity, TUTORIAL_ACTIVITY).putExtra(EXTRA_TUTORIAL, TUTORIAL_CENTER_LASER));
    }

    public static void launchAlignmentTutorial(Activity activity) {
        activity.startActivity(intentFor(activity, TUTORIAL_ACTIVITY).putExtra(EXTRA_TUTORIAL, TUTORIAL_ALIGNMENT));
    }

    public static void launchInternalWebView(Activity activity, String url) {
        activity.startActivity(intentFor(activity, WEB_VIEW_ACTIVITY).putExtra(EXTRA_URL, url));
    }

    public static void launchLaserAlignmentActivity(Activity activity) {
        activity.startActivity(intentFor(activity, LASER_CALIBRATION_ACTIVITY));
    }

    public static void launchCompassCalibrationActivity(Activity activity) {
        activity.startActivity(intentFor(activity, COMPASS_CALIBRATION_ACTIVITY));
    }

    public static void launchAboutYourSpikeActivity(Activity activity) {
        activity.startActivity(intentFor(activity, ABOUT_DEVICE_ACTIVITY));
    }

    /**
     * The cloud intro screen offers logging in or joining.
     */
    public static void launchNotLoggedCloud(Activity activity) {
        activity.startActivity(intentFor(activity, CLOUD_INTRO_ACTIVITY));
    }

    public static void launchLogin(Activity activity, boolean formModeLogin) {
        activity.startActivity(intentFor(activity, LOGIN_ACTIVITY).putExtra(PARAM_FORM_MODE_LOGIN, formModeLogin));
    }

    /**
     * The captures to download travel in Cloud.SpikeCaptureEntityList.
     */
    public static void launchCloudDownloadActivity(Activity activity) {
        activity.startActivity(intentFor(activity, CLOUD_DOWNLOAD_ACTIVITY));
    }

    /**
     * The captures to delete travel in Cloud.SpikeCaptureEntityList.
     */
    public static void deleteFromCloud(Activity activity) {
        activity.startActivity(intentFor(activity, CLOUD_DELETE_ACTIVITY));
    }

    /**
     * A null folder opens the screen for a new folder.
     */
    public static void launchEditFolderActivity(Activity activity, FolderDescriptor folderDescriptor) {
        Intent intent = intentFor(activity, EDIT_FOLDER_ACTIVITY);
        if (folderDescriptor != null) {
            intent.putExtra(EXTRA_FOLDER_DESCRIPTOR, folderDescriptor);
        }
        activity.startActivity(intent);
    }

    public static void launchMaterialSelectionActivity(Activity activity, String captureFolderPath) {
        Intent intent = intentFor(activity, SELECT_MATERIAL_ACTIVITY).putExtra(EXTRA_SPIKE_CAPTURE_PATH, captureFolderPath);
        activity.startActivityForResult(intent, REQUEST_SELECT_MATERIAL);
    }

    public static void launchCustomMaterialSelectionActivity(Activity activity, Material material) {
        Intent intent = intentFor(activity, CUSTOM_MATERIAL_DATA_ENTRY_ACTIVITY).putExtra(EXTRA_SPIKE_CUSTOM_MATERIAL, material);
        activity.startActivityForResult(intent, REQUEST_CUSTOM_MATERIAL);
    }

    public static void launchCalculator(Activity activity, SpikeCaptureDescriptor captureDescriptor) {
        activity.startActivity(intentFor(activity, CALCULATOR_ACTIVITY).putExtra(EXTRA_SPIKE_CAPTURE_DESCRIPTOR, captureDescriptor));
    }

    public static void launchCloudUploadActivity(Activity activity, List<SpikeCaptureDescriptor> captureDescriptors) {
        activity.startActivity(intentFor(activity, CLOUD_UPLOAD_ACTIVITY)
                .putParcelableArrayListExtra(EXTRA_SPIKE_CAPTURES_LIST, new ArrayList<>(captureDescriptors)));
    }

    /**
     * Pages through the given captures, starting at the one whose capture path is capturePath.
     */
    public static void launchGalleryDisplayActivity(Activity activity, String capturePath, List<SpikeCaptureDescriptor> captureDescriptors) {
        activity.startActivity(intentFor(activity, GALLERY_DISPLAY_ACTIVITY)
                .putExtra(EXTRA_SPIKE_CAPTURE_PATH, capturePath)
                .putParcelableArrayListExtra(EXTRA_SPIKE_CAPTURES_LIST, new ArrayList<>(captureDescriptors)));
    }

    public static void launchGalleryDisplayActivity(Activity activity, SpikeCaptureDescriptor captureDescriptor) {
        launchGalleryDisplayActivity(activity, captureDescriptor.getCapturePath(), Collections.singletonList(captureDescriptor));
    }

    /**
     * Shows the capture just taken: a point-to-point capture on its own review screen, a photo
     * measure capture in the gallery.
     */
    public static void dispatchActivityForLastCapture(Activity activity, SpikeCaptureDescriptor captureDescriptor) {
        if (SpikeCaptureType.valueOf(captureDescriptor.getCaptureType()) == SpikeCaptureType.POINT_TO_POINT) {
            activity.startActivity(intentFor(activity, P2P_FROM_LAST_CAPTURE_ACTIVITY).putExtra(P2P_CAPTURE_DESCRIPTOR_KEY, captureDescriptor));
        } else {
            launchGalleryDisplayActivity(activity, captureDescriptor);
        }
    }
}
