/*
 * Holds one android.hardware.Camera and forwards preview, capture, parameter, focus and
 * orientation calls to it. A null field means no camera is held. Methods that use the field check
 * isOpened first and do nothing when it is null, so calls after release are harmless no-ops. The
 * public constructor opens a camera right away, and open can be called again after release.
 */
package com.norvatra.ikecamera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

public class CameraWrapper implements IkeCameraWrapper {
    private static final String TAG = CameraWrapper.class.getSimpleName();
    /**
     * Null means closed; isOpened tests exactly this, and release sets it back to null.
     */
    private Camera mCamera;

    public CameraWrapper() {
        mCamera = open();
    }

    /**
     * Takes an existing Camera without opening one; passing null yields a wrapper that acts as
     * closed.
     */
    CameraWrapper(Camera camera) {
        this.mCamera = camera;
    }

    public void stopPreview() {
        if (isOpened()) {
            mCamera.stopPreview();
        }
    }

    public void startPreview() {
        if (isOpened()) {
            mCamera.startPreview();
        }
    }

    /**
     * The result says whether the request reached the camera; false means it was closed and no
     * callbacks were registered.
     */
    public boolean takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback pictureCallback, Camera.PictureCallback jpegPictureCallback) {
        boolean _isOpened = isOpened();

        if (_isOpened) {
            mCamera.takePicture(shutterCallback, pictureCallback, jpegPictureCallback);
        }
        return _isOpened;
    }

    /**
     * Returns null when closed, so callers must check before reading parameters.
     */
    public Camera.Parameters getParameters() {
        return isOpened() ? mCamera.getParameters() : null;
    }

    @Override
    public Camera open() {
        // Camera.open() opens the first back-facing camera and returns null on devices without
        // one, which leaves the wrapper closed.
        mCamera = Camera.open();
        return mCamera;
    }

    public boolean isOpened() {
        return mCamera != null;
    }

    public void release() {
        if (isOpened()) {
            mCamera.release();
            // Clearing the field makes a second release a no-op and stops later calls from
            // touching the released camera.
            this.mCamera = null;
        }
    }

    public void setDisplayOrientation(int displayOrientation) {
        if (isOpened()) {
            mCamera.setDisplayOrientation(displayOrientation);
        }
    }

    public void setParameters(Camera.Parameters cameraParameters) {
        if (isOpened()) {
            try {
                mCamera.setParameters(cameraParameters);
            } catch (RuntimeException e) {
                // A rejected parameter set is logged with the device model and parameters, not
                // thrown, so the caller cannot tell that it failed.
                Log.e(TAG, "setParameters failed for device = " + Build.MODEL + " +  params=" + cameraParameters, e);
            }
        }
    }

    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        try {
            if (isOpened()) {
                mCamera.setPreviewTexture(surfaceTexture);
            }
        } catch (IOException e) {
            // The IOException is logged and swallowed, even though the interface lets this method
            // throw it.
            Log.e("Camera", e.getLocalizedMessage(), e);
        }
    }

    public void autoFocus(Camera.AutoFocusCallback focusCallback) {
        try {
            if (isOpened()) {
                mCamera.autoFocus(focusCallback);
            }
        } catch (RuntimeException re) {
            // A RuntimeException from autoFocus is printed and dropped, so the caller gets no
            // failure signal.
            re.printStackTrace();
        }
    }

    public void cancelAutoFocus() {
        if (isOpened()) {
            mCamera.cancelAutoFocus();
        }
    }


    /**
     * Always queries camera id 0 through the static API, whether or not this wrapper holds an open
     * camera.
     */
    public Camera.CameraInfo getCameraInfo() {
        Camera.CameraInfo info =
                new Camera.CameraInfo();

        Camera.getCameraInfo(0, info);
        return info;
    }
}
