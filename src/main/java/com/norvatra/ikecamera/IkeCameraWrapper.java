/*
 * Declares the operations on a legacy android.hardware.Camera that the package uses: preview
 * control, capture, parameters, focus, orientation and the open/release lifecycle. CameraWrapper
 * implements it.
 */
package com.norvatra.ikecamera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

public interface IkeCameraWrapper {
    void stopPreview();

    void startPreview();

    boolean takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback pictureCallback, Camera.PictureCallback jpegPictureCallback);

    Camera.Parameters getParameters();

    Camera open();

    boolean isOpened();

    void release();

    void setDisplayOrientation(int displayOrientation);

    void setParameters(Camera.Parameters cameraParameters);

    /**
     * IOException is declared here, but CameraWrapper catches and logs it instead.
     */
    void setPreviewTexture(SurfaceTexture surfaceTexture) throws IOException;

    void autoFocus(Camera.AutoFocusCallback focusCallback);

    void cancelAutoFocus();

    Camera.CameraInfo getCameraInfo();
}
