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
     * @param pictureDimension   The picture (saved image file) dimension in pixels
     * @param previewDimension   The camera preview dimension in pixels
     * @param previewViewAngle   The preview view angles, used when no calibration is available
     * @param cameraMatrixOffset The offset of the projection centre
     * @return The SpikeCameraData with all required data populated - calibrated
     * data is used if it is available
     */
    public static SpikeCameraData buildCalibratedCameraData(DeviceCalibration deviceCalibration, Dimension pictureDimension,
                                                            Dimension previewDimension, ViewAngles previewViewAngle,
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
        //but we adjust them to the size of the preview
        double[] adjustedViewAngles = CameraViewAngleHelper.getCalibratedImageAnglesOfView(hva, vva, previewDimension.width, previewDimension.height);

        // The stored width and height are the picture's, while the view angles are the ones
        // rescaled to the preview size.
        return new SpikeCameraData(
                Build.MODEL,
                pictureDimension.width,
                pictureDimension.height,
                adjustedViewAngles[0],
                adjustedViewAngles[1],
                cameraMatrixOffset.getOffsetX(),
                cameraMatrixOffset.getOffsetY(),
                isCalibrated);
    }
}
