/*
 * Shows the camera preview with the laser distance and lets the user nudge the alignment between
 * camera and laser in fixed steps. Creation sets the layout in preOnCreate, binds views in
 * postOnCreate, and registers the activity as the preview's offset listener. onOffsetsUpdated then
 * displays the image offset and stores the camera offset each time they are reported.
 */
package com.norvatra.spike.app.calibration;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import butterknife.ButterKnife;

import com.norvatra.ikecamera.CameraOffsetListener;
import com.norvatra.ikecamera.parameters.IkeCameraOffset;
import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.camera.AbstractCameraActivity;
import com.norvatra.spike.app.data.DetectionType;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.preferences.PreferencesHelper;
import com.norvatra.spike.app.utils.IntentHelper;
import com.norvatra.spike.app.utils.UnitHelper;

/**
 * Simple activity with the camera and offset input for calibrating the camera and laser
 */
public class LaserCalibrationActivity extends AbstractCameraActivity implements CameraOffsetListener {

    private static final String TAG = "LaserCalibrationActivity";
    /**
     * Each arrow press shifts the offset by 5 along one axis; for example, two presses of positive
     * X add 10.
     */
    private static final int OFFSET_AMOUNT_PER_TOUCH = 5;

    // Bound by LaserCalibrationActivity$$ViewBinder
    View alignmentHelpButton;
    TextView tvOffsetsDisplay;

    @Override
    protected void preOnCreate(Bundle savedInstanceState) {
        super.preOnCreate(savedInstanceState);
        // The layout is set here, before postOnCreate binds views from it.
        setContentView(R.layout.activity_laser_calibration);
    }

    @Override
    protected void postOnCreate(Bundle savedInstanceState) {
        // Setup OnClicks
        ButterKnife.bind(this);

        // The help button is shown only when isSMP returns true; otherwise it keeps its layout
        // visibility.
        if (SpikeApplication.isSMP()) {
            alignmentHelpButton.setVisibility(View.VISIBLE);
        }

        // Opens the Bluetooth scan screen whenever no device is connected at creation.
        if (!mIkeDeviceManager.isConnected()) {
            IntentHelper.launchBluetoothScanActivity(this);
        }

        // The listener is attached only when the base class has created a preview.
        if (mCameraPreview != null) {
            mCameraPreview.setOffsetListener(this);
        }
    }

    @Override
    protected void afterOnSpikeDataUpdated(SpikeData spikeData) {
        super.afterOnSpikeDataUpdated(spikeData);

        // An invalid laser reading shows the missing-value text instead of a distance.
        if (!mLaserInvalid) {
            mDistanceDisplay.setText(UnitHelper.getLengthForDisplay(spikeData.getLaserDistance()));
        } else {
            mDistanceDisplay.setText(getString(R.string.missing_value));
        }
    }

    @Override
    protected void initLaserDisplay() {
        super.initLaserDisplay();
        // The signal view set up by the base class is hidden on this screen.
        laserSignalDisplay.setVisibility(View.GONE);
    }

    @Override
    protected DetectionType[] getRequiredDetectionTypes() {
        // Only distance detection is requested, unlike the compass, motion and location set used
        // by compass calibration.
        return new DetectionType[] {
                DetectionType.DISTANCE
        };
    }

    /**************************************************************
     * Align onClicks
     *************************************************************/
    public void onClickAlignPositiveY(View view) {
        mCameraPreview.updateOffset(0, OFFSET_AMOUNT_PER_TOUCH);
    }

    public void onClickAlignPositiveX(View view) {
        mCameraPreview.updateOffset(OFFSET_AMOUNT_PER_TOUCH, 0);
    }

    public void onClickAlignNegativeY(View view) {
        mCameraPreview.updateOffset(0, -OFFSET_AMOUNT_PER_TOUCH);
    }

    public void onClickAlignNegativeX(View view) {
        mCameraPreview.updateOffset(-OFFSET_AMOUNT_PER_TOUCH, 0);
    }

    public void onAlignmentHelpPressed() {
        IntentHelper.launchCenterLaserTutorial(this);
    }

    /**************************************************************
     * Nav onClicks
     *************************************************************/
    @Override
    public void onBackPressed() {
        // Back goes to the parent activity declared for this one rather than to the previous entry
        // in the task.
        NavUtils.navigateUpFromSameTask(this);
    }

    /**
     * The image offset is what the user sees, while the camera offset is what is saved to
     * preferences, so each change is persisted immediately.
     */
    @Override
    public void onOffsetsUpdated(IkeCameraOffset imageOffset, IkeCameraOffset cameraOffset) {
        // Display and save as user alters offsets.
        tvOffsetsDisplay.setText(String.format("x: %d, y: %d", imageOffset.getOffsetX(), imageOffset.getOffsetY()));
        PreferencesHelper.setCameraAlignmentOffsets(this, cameraOffset.getOffsetX(), cameraOffset.getOffsetY());
    }
}
