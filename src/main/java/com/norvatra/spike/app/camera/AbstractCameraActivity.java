/*
 * Base camera screen that shows a live camera preview with a distance readout, an optional signal
 * readout and a crosshair, and passes device data on to subclasses. onCreate binds views, gets the
 * device manager from the application and the shared SpikeDataManager, builds the preview and
 * schedules sizing that depends on layout. onResume and onPause then start and stop the required
 * detections, the camera and the orientation sensor in pairs. Orientation changes send the new
 * rotation to the data manager and turn the readouts, while data and detection-status callbacks go
 * to hooks that subclasses can override.
 */
package com.norvatra.spike.app.camera;

import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norvatra.ikecamera.CameraPreview;
import com.norvatra.ikecamera.CameraPreviewContext;
import com.norvatra.ikecamera.IkeCameraPreview;
import com.norvatra.ikecamera.IkeCameraPreviewProvider;
import com.norvatra.ikecamera.PreviewScaleType;
import com.norvatra.ikecamera.parameters.IkeCameraOffset;
import com.norvatra.ikecamera.parameters.SimpleIkeCameraOffset;
import com.norvatra.spike.app.IkeDeviceManagerProvider;
import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.connection.IIkeDeviceManager;
import com.norvatra.spike.app.connection.dialogs.HardwareFaultDialog;
import com.norvatra.spike.app.connection.events.SpikeDeviceStatusChangeEvent;
import com.norvatra.spike.app.data.DetectionType;
import com.norvatra.spike.app.data.SpikeDataListener;
import com.norvatra.spike.app.data.SpikeDataManager;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.preferences.PreferencesHelper;
import com.norvatra.spike.app.tracking.SpikeAnalytics;
import com.norvatra.spike.app.utils.DeviceOrientationListener;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.norvatra.spike.app.utils.ViewGroupUtils;
import com.norvatra.spike.app.utils.activities.AbstractActivity;

import java.util.Arrays;
import java.util.List;

public abstract class AbstractCameraActivity extends AbstractActivity
        implements CameraPreviewContext, SpikeDataListener,
                   DeviceOrientationListener.DeviceOrientationChangedListener {

    private static final String TAG = AbstractCameraActivity.class.getSimpleName();

    // Constants ------------------------------------------------------------------------------------------------------

    protected static final int UI_ROTATION_ANIMATION_DURATION_MS = 400;

    // Bound fields ---------------------------------------------------------------------------------------------------

    @Bind(R.id.camera_preview_container)
    protected ViewGroup mCameraPreviewContainer;

    /**
     * Measured after the first layout so the preview container can be sized to a 3:4 frame that
     * may overflow it and be cropped.
     */
    @Bind(R.id.preview_layout)
    protected RelativeLayout mPreviewLayout;

    @Bind(R.id.distance_display)
    protected TextView mDistanceDisplay;

    /**
     * Bound as optional, so it is null when the layout has no such view; every use in this class
     * checks for null first.
     */
    @Bind(R.id.signal_display)
    @Nullable
    protected TextView laserSignalDisplay;

    /**
     * Only its height is read, to place the rotation pivots of the readouts.
     */
    @Bind(R.id.crosshair)
    protected ImageView crosshairView;

    // Class fields ---------------------------------------------------------------------------------------------------

    protected IIkeDeviceManager mIkeDeviceManager;

    protected IkeCameraPreview mCameraPreview;
    protected DeviceOrientationListener mDeviceOrientationListener;

    private SpikeDataManager spikeDataManager;

    /**
     * Starts true and becomes false only when the DISTANCE detection reports AVAILABLE; any other
     * DISTANCE status sets it back to true.
     */
    protected boolean mLaserInvalid = true;


    // ----------------------------------------------------------------------------------------------------------------
    // Lifecycle
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // onCreate is final, so subclasses add code through preOnCreate, which runs before views
        // are bound, and postOnCreate, which runs once everything here is set up. The content view
        // must exist by the time bind runs, because binding fails on a missing required view.
        super.onCreate(savedInstanceState);
        preOnCreate(savedInstanceState);

        ButterKnife.bind(this);

        // The cast throws ClassCastException unless the Application implements
        // IkeDeviceManagerProvider.
        mIkeDeviceManager = ((IkeDeviceManagerProvider) this.getApplication()).getIkeDeviceManager();
        this.spikeDataManager = SpikeDataManager.getSpikeDataManager(mIkeDeviceManager);

        mCameraPreviewContainer = (ViewGroup) findViewById(R.id.camera_preview_container);

        // The listener removes itself on its first call, so the container is sized once, after the
        // layout has real dimensions instead of zeros.
        if (mPreviewLayout != null) {
            mPreviewLayout.getViewTreeObserver()
                          .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mPreviewLayout.getViewTreeObserver()
                                  .removeOnGlobalLayoutListener(this);
                    setUpPreviewContainer();
                }
            });
        }
        // initCameraPreview must come before onResume, which uses mCameraPreview. If the camera
        // access exception is caught, mCameraPreview stays null and the preview is skipped.
        initCameraPreview();
        initLaserDisplay();
        initCustomFonts();

        // Set up orientation sensor
        mDeviceOrientationListener = new DeviceOrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL);
        mDeviceOrientationListener.setDeviceOrientationChangedListener(this);

        postOnCreate(savedInstanceState);
    }

    protected void preOnCreate(final Bundle savedInstanceState) { };

    protected void postOnCreate(final Bundle savedInstanceState) { };


    @Override
    public final void onResume() {
        super.onResume();

        // Registering before starting detection lets any callback that the start produces reach
        // this activity.
        spikeDataManager.registerSpikeDataListener(this);
        spikeDataManager.startDetection(this.getRequiredDetectionTypes());

        if (mCameraPreview != null) {
            // The preview view is re-attached through ViewGroupUtils before the camera opens;
            // onPause releases the camera first and only then detaches the view.
            ViewGroupUtils.addViewToParentAtBack(mCameraPreview.getPreviewView(), mCameraPreviewContainer);

            mCameraPreview.safeCameraOpen();
        }
        mDeviceOrientationListener.enable();

        doOnResume();
    }

    protected void doOnResume() {
        // No-op
    };

    @Override
    protected final void onPause() {
        super.onPause();

        if (mCameraPreview != null) {
            mCameraPreview.stopAndReleaseCamera();
            ViewGroupUtils.removeView(mCameraPreview.getPreviewView());
        }

        // Turn off the required detections
        spikeDataManager.stopDetection(getRequiredDetectionTypes());
        spikeDataManager.unregisterListener(this);

        // Only stop detection if none of the required detectionTypes are DISTANCE.
        List<DetectionType> requiredDetectionTypes = Arrays.asList(getRequiredDetectionTypes());
        if (!requiredDetectionTypes.contains(DetectionType.DISTANCE)) {
            mIkeDeviceManager.stopDetection();
        }

        mDeviceOrientationListener.disable();
        doOnPause();
    }

    protected void doOnPause() {
        // No-op
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Action bar fonts
    // ----------------------------------------------------------------------------------------------------------------

    private void initCustomFonts() {
        // The styled title is applied only when SpikeApplication.isSMP() holds and an action bar
        // exists, since getActionBar() can return null.
        if (SpikeApplication.isSMP() && getActionBar() != null) {
            SpannableString spannableTitle = TypefaceHelper.getInstance()
                                                           .getTypefaceSpan(getString(R.string.action_bar_typeface),
                                                                            getTitle());
            getActionBar().setTitle(spannableTitle);
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Camera / Preview methods
    // ----------------------------------------------------------------------------------------------------------------

    protected void initLaserDisplay() {
        // This listener is never removed, so both pivots are recomputed on every global layout
        // pass and follow any size change of the readouts or the crosshair.
        mDistanceDisplay.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                initDistanceDisplayRotation();
                                initSignalDisplayRotation();
                            }
                        });

        if (laserSignalDisplay != null) {
            // Show or hide the signal display based on user preference.
            laserSignalDisplay.setVisibility(PreferencesHelper.showLaserSignal(this) ? View.VISIBLE : View.GONE);
        }
    }

    private void initCameraPreview() {
        try {
            if (PreferencesHelper.useCamera2API(this)) {
                mCameraPreview = IkeCameraPreviewProvider.getSupportedCameraPreview(this);
            } else {
                mCameraPreview = new CameraPreview(this);
            }

            mCameraPreview.setPreviewScaleType(PreviewScaleType.FIT_HEIGHT);

            mCameraPreviewContainer.addView(mCameraPreview.getPreviewView());

        } catch (IkeCameraPreviewProvider.CameraAccessException e) {
            // Only CameraAccessException is caught; the user sees a short toast and the activity
            // carries on without a preview.
            Log.d(TAG, "Error opening camera: " + e);
            Toast.makeText(this, getString(R.string.camera_open_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stretches the preview container beyond mPreviewLayout to a 3:4 width-to-height ratio, then
     * uses negative margins to centre it so the excess is cropped evenly on both sides.
     */
    private void setUpPreviewContainer() {

        int width = mPreviewLayout.getWidth();
        int height = mPreviewLayout.getHeight();

        final float targetAspectRatio = 0.75f; // 3:4 ratio
        int croppedHeight = 0, croppedWidth = 0;

        FrameLayout.LayoutParams previewLayoutParams;

        // Example with a 1080x1920 layout: 1080/1920 = 0.5625 is not above 0.75, so width becomes
        // 1920 * 0.75 = 1440, croppedWidth is 360 and the left margin is -180. A 1200x1200 layout
        // gets height 1600, croppedHeight 400 and top margin -200. The int casts truncate
        // fractional pixels.
        if ((float) width / height > targetAspectRatio) {
            // preview is wider than we want, extend the height and crop the top and bottom
            height = (int) (width / targetAspectRatio);
            croppedHeight = height - mPreviewLayout.getHeight();
            Log.d(TAG, "Cropping preview height by " + croppedHeight);

        } else {
            // preview is taller than we want, extend the width and crop the left and right
            width = (int) (height * targetAspectRatio);
            croppedWidth = width - mPreviewLayout.getWidth();
            Log.d(TAG, "Cropping preview width by " + croppedWidth);

        }

        // The cast assumes the container sits in a FrameLayout; any other parent's LayoutParams
        // would make it throw.
        previewLayoutParams = (FrameLayout.LayoutParams) mCameraPreviewContainer.getLayoutParams();

        previewLayoutParams.width = width;
        previewLayoutParams.height = height;

        // Centre the surface view within the frame
        previewLayoutParams.leftMargin = -(croppedWidth / 2);
        previewLayoutParams.topMargin = -(croppedHeight / 2);

        mCameraPreviewContainer.setLayoutParams(previewLayoutParams);
    }


    // ----------------------------------------------------------------------------------------------------------------
    // Rotation at UI level
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    public void onDeviceOrientationChanged(DeviceOrientationListener.DeviceOrientation orientation) {
        this.spikeDataManager.updateDisplayRotation(orientation.getRotation());
        afterOnDeviceOrientationChanged(orientation);
    }

    /**
     * By default this turns the distance readout, and the signal readout when present, to match
     * the device rotation. An override that does not call super loses this.
     */
    protected void afterOnDeviceOrientationChanged(final DeviceOrientationListener.DeviceOrientation orientation) {
        final int rotation = orientation.getRotation();

        animateRotationForView(mDistanceDisplay, rotation);
        if (laserSignalDisplay != null) {
            animateRotationForView(laserSignalDisplay, rotation);
        }
    }

    /**
     * Only the battery-low, battery temperature, battery voltage and laser fault statuses act.
     * Each is sent to analytics, and a HardwareFaultDialog is shown unless one tagged
     * popeyeHardwareDialog is already in the fragment manager, so repeated events do not stack
     * dialogs.
     */
    public void onEventMainThread(SpikeDeviceStatusChangeEvent event) {

        switch (event.getStatus()) {
            case STATUS_BATTERY_LOW:
            case STATUS_BATTERY_TEMP_FAULT:
            case STATUS_BATTERY_VOLTAGE_FAULT:
            case STATUS_LASER_FAULT:
                SpikeAnalytics.trackEventPopeyeDeviceStatusChange(event);
                if (getFragmentManager().findFragmentByTag("popeyeHardwareDialog") == null) {
                    HardwareFaultDialog.newInstance(event.getStatus())
                                       .show(getFragmentManager(), "popeyeHardwareDialog");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts the pivot above the readout's top edge by its top margin plus half the crosshair
     * height, so the readout swings around that point rather than its own centre. Example: a 100
     * px crosshair and a 20 px margin give pivotY -70, and pivotX is the readout's horizontal
     * middle.
     */
    private void initDistanceDisplayRotation() {
        final int halfCrosshairHeight = crosshairView.getHeight() / 2;
        final int distanceDisplayTopMargin = ((ViewGroup.MarginLayoutParams) mDistanceDisplay.getLayoutParams())
                .topMargin;
        mDistanceDisplay.setPivotX(mDistanceDisplay.getWidth() / 2);
        mDistanceDisplay.setPivotY(0 - halfCrosshairHeight - distanceDisplayTopMargin);
    }

    /**
     * Same pivot rule as the distance readout, applied only when the optional signal readout
     * exists.
     */
    private void initSignalDisplayRotation() {
        if (laserSignalDisplay != null) {
            final int halfCrosshairHeight = crosshairView.getHeight() / 2;
            final int signalDisplayTopMargin = ((ViewGroup.MarginLayoutParams) laserSignalDisplay.getLayoutParams())
                    .topMargin;
            laserSignalDisplay.setPivotX(laserSignalDisplay.getWidth() / 2);
            laserSignalDisplay.setPivotY(0 - halfCrosshairHeight - signalDisplayTopMargin);
        }
    }

    /**
     * Quarter-turn rotations are shifted by 180 degrees before animating, so 90 becomes -90 and
     * 270 becomes 90. Multiples of 180, such as 0 and 180, are used as given. Both paths animate
     * over UI_ROTATION_ANIMATION_DURATION_MS.
     */
    protected void animateRotationForView(View targetView, int rotation) {
        if (rotation % 180 != 0) {
            // Putting TextView to upside down
            rotation = rotation - 180;
            targetView.animate()
                      .rotation(rotation)
                      .setDuration(UI_ROTATION_ANIMATION_DURATION_MS)
                      .start();
        } else {
            targetView.animate()
                      .rotation(rotation)
                      .setDuration(UI_ROTATION_ANIMATION_DURATION_MS)
                      .start();
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // SpikeData updates
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    public final void onSpikeDataUpdated(SpikeData data) {
        // This method is final, so subclasses receive data only through afterOnSpikeDataUpdated.
        afterOnSpikeDataUpdated(data);
    }

    @Override
    public final void detectionStatusChange(final DetectionType detectionType,
                                            final SpikeDataManager.DetectionStatus status) {
        Log.d(TAG, "Detection type " + detectionType.toString() + " changed to " + status.toString());

        // Any status other than AVAILABLE counts as unavailable.
        boolean isAvailable = status == SpikeDataManager.DetectionStatus.AVAILABLE;
        // Only a DISTANCE status changes mLaserInvalid, but every type, DISTANCE included, still
        // reaches onDetectionStatusChange.
        if (detectionType == DetectionType.DISTANCE) {
            mLaserInvalid = !isAvailable;
        }
        onDetectionStatusChange(isAvailable, detectionType, status);
    }

    protected boolean isLaserInvalid() {
        return mLaserInvalid;
    }

    protected SpikeDataManager getSpikeDataManager() {
        return spikeDataManager;
    }

    /**
     * Receives and handles spike data updates
     */
    protected void afterOnSpikeDataUpdated(final SpikeData data) {
        // No-op
    }

    /**
     * Read on each resume and each pause. Detections are stopped for whatever this returns at
     * pause time, so starts and stops pair up only if it returns the same types both times.
     */
    protected abstract DetectionType[] getRequiredDetectionTypes();

    /**
     * Receives and handles detection status changes
     */
    protected void onDetectionStatusChange(final boolean isAvailable,
                                           final DetectionType detectionType,
                                           final SpikeDataManager.DetectionStatus status) {
        // No-op
    }


    // ----------------------------------------------------------------------------------------------------------------
    // CameraPreviewContext implementation
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    public IkeCameraOffset loadOffset() {
        // Returns null when no alignment offsets are stored. Otherwise the first two stored ints
        // become the offset, so a stored array needs at least two entries.
        IkeCameraOffset currentOffset;
        final int[] cameraAlignmentOffsets = PreferencesHelper.getCameraAlignmentOffsets(this);
        if (cameraAlignmentOffsets != null) {
            currentOffset = new SimpleIkeCameraOffset(cameraAlignmentOffsets[0], cameraAlignmentOffsets[1]);
        } else {
            currentOffset = null;
        }
        return currentOffset;
    }// loadOffset

}
