/*
 * Chooses a preview implementation. On Lollipop and later it asks RealCameraManager whether the
 * rear camera fully supports Camera2 and returns Camera2Preview if so, otherwise CameraPreview.
 * Older platforms get CameraPreview without any query.
 */
package com.norvatra.ikecamera;

import android.content.Context;
import android.os.Build;

import com.norvatra.ikecamera.cameramanager.RealCameraManager;

public class IkeCameraPreviewProvider {

    public static IkeCameraPreview getSupportedCameraPreview(Context context) throws CameraAccessException {
        // The camera2 API exists only from Lollipop, so the manager is never created below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                RealCameraManager cameraManager = new RealCameraManager(context);
                if (cameraManager.hasFullCamera2SupportForRearCamera()) {
                    return new Camera2Preview(context);
                } else {
                    return new CameraPreview(context);
                }
            } catch (android.hardware.camera2.CameraAccessException e) {
                // Only the message is kept; the original exception's cause and stack trace are
                // lost.
                throw new CameraAccessException(e.getMessage());
            }
        } else {
            return new CameraPreview(context);
        }
    }

    public static class CameraAccessException extends Exception {
        public CameraAccessException(String message) {
            super(message);
        }
    }
}
