/*
 * Defines a pluggable capture mode that the capture screen drives. A strategy's life is bracketed
 * by onCreate and onDestroy. Each step runs onStepPrecapture, then onImageDataCaptured, then
 * onStepCaptured once the image is available, and ends in onStepImageSaved or onStepSaveFailed.
 * Between steps the strategy shapes the bottom bar, reacts to its buttons and receives gyro and
 * orientation samples. It also gates capturing through canCapture, ends a session with saveCapture
 * or discardCapture, and reports back through CaptureStrategyListener.
 */
package com.norvatra.spike.app.captures.strategy;

import android.graphics.RectF;

import com.norvatra.ikecamera.parameters.IkeCameraOffset;
import com.norvatra.ikecamera.size.IkeCameraSize;
import com.norvatra.ikecamera.viewangles.IkeViewAngles;
import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.math.Quaternion;

/**
 * In AbstractCaptureStrategy, the screen does not call onStepCaptured, onStepImageSaved or
 * onStepSaveFailed directly. They are reached from bus responses to the request posted in
 * onImageDataCaptured, and onDestroy unregisters from that bus. That base class leaves getTitle,
 * canCapture, the step callbacks, the bottom bar and the button methods to subclasses. It gives
 * empty defaults for sensor updates, save and discard.
 */
public interface CaptureStrategy {
    /**
     * A localized name for the strategy, as a string resource id.
     */
    int getTitle();

    /**
     * Called when the strategy is being registered.
     *
     * @param listener The listener of the strategy
     * @param eventBus The event bus to use for communication
     */
    void onCreate(CaptureStrategyListener listener, IEventBus eventBus);

    /**
     * Called when the strategy is being removed.
     */
    void onDestroy();

    /**
     * Called when the camera is ready for a capture, before image
     * data is retrieved from the camera.
     */
    void onStepPrecapture(CaptureStrategyListener listener);

    /**
     * Called when the camera has a captured image ready.
     */
    void onImageDataCaptured(
            CaptureStrategyListener listener,
            byte[] imageData,
            RectF cropRect,
            int rotateToNormal,
            int rotateAfterCrop,
            boolean appendLaserIndicator);

    /**
     * Called once a captured image is available, so that steps can be completed prior to the
     * capture being saved.
     *
     * @param imageDescriptor The captured image.
     * @param originalCaptureImageSize native size of camera
     * @param cameraViewAngles view angles of the camera
     * @param cameraOffset offsets of the camera
     * @param connectedDeviceId id of connected device
     */
    void onStepCaptured(
            CaptureStrategyListener listener,
            SpikeImageDescriptor imageDescriptor,
            SpikeData spikeDataForCapture,
            IkeCameraSize originalCaptureImageSize,
            IkeViewAngles cameraViewAngles,
            IkeCameraOffset cameraOffset,
            String connectedDeviceId);

    /**
     * Called when the image of a step has been saved.
     */
    void onStepImageSaved(SpikeImageDescriptor imageDescriptor);

    /**
     * Called if saving a capture failed.
     */
    void onStepSaveFailed();

    /**
     * Called when the bottom bar is visible and configured to match this strategy.
     *
     * @param listener The listener of the strategy
     */
    void configureBottomBar(CaptureStrategyListener listener);

    /**
     * Called whenever the bottom left button is clicked.
     *
     * The action implementation is specific to each strategy.
     *
     * @param listener The listener of the strategy
     */
    void onClickBottomLeftButton(CaptureStrategyListener listener);

    /**
     * Called whenever the bottom right button is clicked.
     *
     * The action implementation is specific to each strategy.
     *
     * @param listener The listener of the strategy
     */
    void onClickBottomRightButton(CaptureStrategyListener listener);


    /**
     * Called whenever the bottom right button is long clicked.
     *
     * If the long click is handled and consumed, then this should return
     * true. If the event is not handled, then it should return false.
     *
     * The action implementation is specific to each strategy.
     *
     * @param listener The listener of the strategy
     */
    boolean onLongClickBottomRightButton(CaptureStrategyListener listener);

    /**
     * Called whenever new gyro data is sampled.
     *
     * @param sampleTime A timestamp indicating when the data was sampled
     * @param x The x rotational vector component
     * @param y The y rotational vector component
     * @param z The z rotational vector component
     */
    void onGyroUpdate(long sampleTime, float x, float y, float z);

    /**
     * Called whenever new spatial orientation data is sampled.
     *
     * @param sampleTime A timestamp indicating when the data was sampled
     * @param q The quaternion representing the current spatial orientation of the device
     */
    void onSpacialOrientationUpdated(long sampleTime, Quaternion q);

    /**
     * Whether capturing is currently enabled.
     *
     * @return true if capturing is enabled, false if it is disabled
     */
    boolean canCapture();

    /**
     * Indicates a user is done capturing and ready to save data.
     *
     * @param captureStrategyListener The listener of the strategy
     */
    void saveCapture(CaptureStrategyListener captureStrategyListener);

    /**
     * Indicates a user is done capturing and wishes to discard any data.
     *
     * @param captureStrategyListener The listener of the strategy
     */
    void discardCapture(CaptureStrategyListener captureStrategyListener);
}
