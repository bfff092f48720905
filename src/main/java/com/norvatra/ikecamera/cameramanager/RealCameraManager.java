/*
 * Implements the wrapper by delegating to the system CameraManager taken from the Context, and
 * builds the rear-camera queries on top of it: getRearFacingCameraId scans the id list for a
 * back-facing lens, and hasFullCamera2SupportForRearCamera reuses that id to read the camera's
 * hardware level. CameraAccessException from the system calls is passed on to callers.
 */
package com.norvatra.ikecamera.cameramanager;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Handler;

public class RealCameraManager implements CameraManagerWrapper {

    private CameraManager cameraManager;

    public RealCameraManager(Context context) {
        // Fetched once; every delegating method shares this instance.
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public String[] getCameraIdList() throws CameraAccessException {
        return cameraManager.getCameraIdList();
    }

    @Override
    public CameraCharacteristics getCameraCharacteristics(String cameraId) throws CameraAccessException {
        return cameraManager.getCameraCharacteristics(cameraId);
    }

    @Override
    public void openCamera(String cameraId, CameraDevice.StateCallback callback, Handler handler) throws CameraAccessException {
        cameraManager.openCamera(cameraId, callback, handler);
    }

    @Override
    public String getRearFacingCameraId() throws CameraAccessException {
        String[] cameraIdList = cameraManager.getCameraIdList();
        for (String cameraID : cameraIdList) {
            CameraCharacteristics characteristics = getCameraCharacteristics(cameraID);
            // Cameras that report no lens facing are skipped rather than unboxed.
            if (characteristics.get(CameraCharacteristics.LENS_FACING) != null) {
                int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // The first back-facing id in list order wins, so a device with several rear
                // cameras yields only one.
                if (lensFacing == CameraMetadata.LENS_FACING_BACK)
                    return cameraID;
            }
        }
        return null;
    }

    @Override
    public boolean hasFullCamera2SupportForRearCamera() throws CameraAccessException {
        // Null when there is no rear camera, in which case there is no support to report.
        String cameraId = getRearFacingCameraId();
        if (cameraId == null)
            return false;
        CameraCharacteristics cameraCharacteristics = getCameraCharacteristics(cameraId);

        int supportedHardwareLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // Only an exact FULL level counts; any other reported level gives false.
        return supportedHardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL;
    }

}
