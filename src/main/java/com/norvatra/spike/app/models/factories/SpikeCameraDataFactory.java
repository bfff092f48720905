package com.norvatra.spike.app.models.factories;

import android.os.Build;

import com.norvatra.spike.app.models.CameraOffset;
import com.norvatra.spike.app.models.DeviceCalibration;
import com.norvatra.spike.app.models.Dimension;
import com.norvatra.spike.app.models.SpikeCameraData;
import com.norvatra.spike.app.models.ViewAngles;
import com.norvatra.spike.app.utils.CameraViewAngleHelper;

/**
 * Factory class for building the {@link SpikeCameraData} object (used for images)
 */
public class SpikeCameraDataFactory {

    /**
     * Instantiates a new SpikeCameraData and
     * incorporates calibration data if available
     *
     * @param deviceCalibration  The calibration for the current device -
     *                           null if no calibration is available.
     * @param previewDimension   The preview dimension in pixels
     * @param pictureDimension   The picture dimension in pixels
     * @param previewViewAngle   The preview view angles, used when no calibration is available
     * @param cameraMatrixOffset The offset of the projection centre
     * @return The SpikeCameraData with all required data populated - calibrated
     * data is used if it is available
     */
    public static SpikeCameraData buildCalibratedCameraData(DeviceCalibration deviceCalibration, Dimension previewDimension,
                                                            Dimension pictureDimension, ViewAngles previewViewAngle,
                                                            CameraOffset cameraMatrixOffset) {

        // A null calibration selects the preview angles below and is also recorded in the result
        // as the uncalibrated flag.
        boolean isCalibrated = (deviceCalibration != null);
        double hva;
        double vva;

        if (isCalibrated) {
            hva = deviceCalibration.getHorizontalViewAngle();
            vva = deviceCalibration.getVerticalViewAngle();
        } else {
            // Only this branch reads previewViewAngle, so it may be null when a calibration is
            // passed, but must be set otherwise.
            hva = previewViewAngle.getHorizontalViewAngle();
            vva = previewViewAngle.getVerticalViewAngle();
        }

        //We use the camera calibration values (from the calibration or the preview)
        //but we adjust them to the size of the picture
        double[] pictureViewAngles = CameraViewAngleHelper.getCalibratedImageAnglesOfView(hva, vva, pictureDimension.width, pictureDimension.height);

        // The stored width and height are the preview's, while the view angles are the ones
        // rescaled to the picture size.
        return new SpikeCameraData(
                Build.MODEL,
                previewDimension.width,
                previewDimension.height,
                pictureViewAngles[0],
                pictureViewAngles[1],
                cameraMatrixOffset.getOffsetX(),
                cameraMatrixOffset.getOffsetY(),
                isCalibrated);
    }
}
