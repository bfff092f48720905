/*
 * Screen-side callbacks a strategy uses to drive the capture UI. They configure the bottom bar
 * buttons, report save progress and results, show folders and the last capture, and report device
 * stability. AbstractCaptureStrategy reads the camera size, view angles, offset and device id from
 * it when a processed image comes back.
 */
package com.norvatra.spike.app.captures.strategy;

import com.norvatra.ikecamera.parameters.IkeCameraOffset;
import com.norvatra.ikecamera.size.IkeCameraSize;
import com.norvatra.ikecamera.viewangles.IkeViewAngles;
import com.norvatra.spike.app.captures.motion.gyro.GyroSample;
import com.norvatra.spike.app.models.PointToPointResult;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

/**
 * An interface between strategies and the capture UI to enable a
 * strategy to control aspects of the UI without needing to implement
 * logic in the UI based on the strategy.
 */
public interface CaptureStrategyListener {
    void configureBottomBarLeftButtonWithCancel(boolean temporary);
    void configureBottomBarLeftButtonWithLastCapture();
    void configureBottomBarRightButtonWithCurrentFolder();
    void configureBottomBarRightButtonWithDone(boolean enabled);

    /**
     * Restricts the size of captured images.
     */
    void setMaximumCaptureImageSize(int width, int height);

    /**
     * @return The original capture image size of the camera
     */
    IkeCameraSize getOriginalCaptureImageSize();
    IkeViewAngles getCameraViewAngles();
    IkeCameraOffset getCameraOffset();
    String getConnectedDeviceId();

    void resetForNextCapture();
    void showCurrentFolder();
    void selectCurrentFolder();
    void refreshBottomBar();
    void presentLastCapture();
    /**
     * Partner strategies pass the descriptor from their save success response; the many-capture
     * strategy also keeps it in its own list.
     */
    void onCaptureSaved(SpikeCaptureDescriptor capture);
    void onCaptureSaveFailed();
    void showSavingCaptureProgress();
    void onStepSaved();
    /**
     * Takes the failing strategy's title as an int, the same kind of value getTitle returns.
     */
    void onStepSaveFailed(int strategyTitle);
    void showSavingStepProgress();
    void reviewP2PCapture(String step2ImagePath, String step1ImagePath, PointToPointResult p2pResult);
    void showDeviceLimitedFunctionalityWarning(int titleStringId, int messageStringId);

    /**
     * Indicates the stability of the device.
     * @param isStable true if the device is considered stable; false otherwise
     * @param gyroSample Gyro data of the current movement
     */
    void setDeviceStability(boolean isStable, GyroSample gyroSample);
}
