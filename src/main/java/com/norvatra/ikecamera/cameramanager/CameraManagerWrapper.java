/*
 * Abstracts the camera2 CameraManager calls the app uses, plus two rear-camera queries built from
 * them; code holding this interface can be given any implementation.
 */
package com.norvatra.ikecamera.cameramanager;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;

public interface CameraManagerWrapper {

    String[] getCameraIdList() throws CameraAccessException;

    CameraCharacteristics getCameraCharacteristics(String cameraId) throws CameraAccessException;

    void openCamera(String cameraId, CameraDevice.StateCallback callback, Handler handler) throws CameraAccessException;

    String getRearFacingCameraId() throws CameraAccessException;

    boolean hasFullCamera2SupportForRearCamera() throws CameraAccessException;

}
