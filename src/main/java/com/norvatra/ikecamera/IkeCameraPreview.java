/*
 * Defines the operations a camera preview offers. They cover the camera lifecycle (opening,
 * restarting, stopping and releasing), the capture geometry (view angles, rotation, capture size
 * and its limit, scale offset and focal length), zoom, scale type, flash and picture taking.
 * Results for pictures, offsets and zoom reach callers through the listener interfaces registered
 * by the setters. IkeCameraPreviewProvider returns implementations of this interface, chosen by
 * device support.
 */
package com.norvatra.ikecamera;

import android.view.View;

import com.norvatra.ikecamera.autofocus.AutoFocusIndicatorView;
import com.norvatra.ikecamera.focallength.IkeFocalLength;
import com.norvatra.ikecamera.parameters.IkeCameraOffset;
import com.norvatra.ikecamera.size.IkeCameraSize;
import com.norvatra.ikecamera.viewangles.IkeViewAngles;

public interface IkeCameraPreview {

    void setAutoFocusIndicatorView(AutoFocusIndicatorView autoFocusIndicatorView);

    void stopAndReleaseCamera();

    void restartPreview();

    boolean safeCameraOpen();

    int getCameraRotation();

    IkeViewAngles getCameraViewAngles();

    IkeCameraOffset getCaptureScaleOffset();

    IkeCameraSize getOriginalCaptureImageSize();

    void setMaxCaptureImageSize(IkeCameraSize maxCaptureImageSize);

    IkeCameraSize getMaxCaptureImageSize();

    /**
     * Zoom is set as an integer percentage but read back by getZoomScale as a float scale.
     */
    void setZoomScalePercent(int zoomScalePercent);

    float getZoomScale();

    void setPreviewScaleType(PreviewScaleType previewScaleType);

    PreviewScaleType getPreviewScaleType();

    void resetOffset();

    /**
     * Shifts the offsets by the given deltas; results reach the offset listener.
     */
    void updateOffset(int offsetXDelta, int offsetYDelta);

    void setCameraListener(CameraCallback cameraCallback);

    void setOffsetListener(CameraOffsetListener offsetListener);

    void setFlash(boolean flashState);

    View getPreviewView();

    IkeFocalLength getCameraViewFocalLengthForCurrentCaptureSize();

    boolean tryToTakePicture();

    void setZoomEnabled(boolean zoomEnabled);

    void setZoomListener(CameraZoomListener zoomListener);
}
