/*
 * Base for capture strategies that ties each capture step to the event bus. onCreate registers the
 * strategy on the bus, and onDestroy unregisters it. Between them, onStepPrecapture snapshots
 * sensor data and onImageDataCaptured posts an image processing request. The bus responses arrive
 * in the onEventMainThread handlers, which forward to onStepCaptured, onStepImageSaved or
 * onStepSaveFailed in the subclass. The sensor snapshot taken in precapture is what onStepCaptured
 * later receives, so precapture must run before the processing response arrives.
 */
package com.norvatra.spike.app.captures.strategy;

import android.graphics.RectF;
import android.util.Log;

import com.norvatra.ikecamera.parameters.IkeCameraOffset;
import com.norvatra.ikecamera.size.IkeCameraSize;
import com.norvatra.ikecamera.viewangles.IkeViewAngles;
import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.captures.images.CropImageTransform;
import com.norvatra.spike.app.captures.images.DrawLaserIndicatorImageTransform;
import com.norvatra.spike.app.captures.images.ImageTransform;
import com.norvatra.spike.app.captures.images.RotateImageTransform;
import com.norvatra.spike.app.data.SpikeDataManager;
import com.norvatra.spike.app.events.images.OptimisticProcessCaptureImageFailureResponse;
import com.norvatra.spike.app.events.images.OptimisticProcessCaptureImageRequest;
import com.norvatra.spike.app.events.images.OptimisticProcessCaptureImageSuccessResponse;
import com.norvatra.spike.app.events.images.ProcessCaptureImageFailureResponse;
import com.norvatra.spike.app.events.images.ProcessCaptureImageSuccessResponse;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.math.Quaternion;
import com.norvatra.spike.app.utils.JNIHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class AbstractCaptureStrategy implements CaptureStrategy {
    private static final String TAG = "AbstractCaptureStrategy";
    protected WeakReference<CaptureStrategyListener> captureStrategyListener;
    /**
     * Set by captureSensorData and read when the optimistic success response arrives; each
     * precapture replaces it.
     */
    protected SpikeData spikeDataForCapture;
    protected IEventBus bus;
    protected Set<String> processingImages = new HashSet<>();

    @Override
    public void onCreate(CaptureStrategyListener listener, IEventBus bus) {
        this.captureStrategyListener = new WeakReference<CaptureStrategyListener>(listener);
        this.bus = bus;
        bus.registerSticky(this);
    }

    @Override
    public void onDestroy() {
        bus.unregister(this);
    }

    /**
     * Called when the camera has a captured image ready.
     */
    @Override
    public void onImageDataCaptured(
            CaptureStrategyListener listener,
            byte[] imageData,
            RectF cropRect,
            int rotation,
            int rotateAfterCrop,
            boolean appendLaserIndicator) {

        String requestId = UUID.randomUUID().toString();

        // When no laser indicator is wanted, the last slot holds null rather than being dropped,
        // so the transform array always has four entries.
        OptimisticProcessCaptureImageRequest request = new OptimisticProcessCaptureImageRequest(
                imageData,
                new ImageTransform[]{
                        new RotateImageTransform(rotation),
                        new CropImageTransform(cropRect),
                        new RotateImageTransform(rotateAfterCrop),
                        appendLaserIndicator ? new DrawLaserIndicatorImageTransform() : null,
                },
                requestId);

        bus.post(request);
    }

    // Default implementation of onStepPrecapture captures sensor data; spikeDataForCapture
    // stays null for strategies that override it without doing so.
    @Override
    public void onStepPrecapture(CaptureStrategyListener listener) {
        captureSensorData();
    }

    public void captureSensorData() {
        JNIHelper.getInstance().captureData();
        spikeDataForCapture = new SpikeData();
        // The flag passed is true when the sensor provider lacks the sensors needed to compute a
        // target position. The native captureData call runs before the SpikeData is filled from
        // the core library.
        spikeDataForCapture.updateFromCoreLibrary(!SpikeDataManager.getSpikeDataManager(null).getSpikeSensorProvider().haveSensorsToComputeTargetPosition());
    }

    /**
     * Camera size, view angles, offset and device id are read from the listener when this response
     * arrives, not when the image was taken. They are passed to onStepCaptured together with the
     * sensor snapshot from precapture.
     */
    public void onEventMainThread(OptimisticProcessCaptureImageSuccessResponse response) {
        CaptureStrategyListener listener = captureStrategyListener.get();
        SpikeImageDescriptor imageDescriptor = response.getImage();

        IkeCameraSize originalCaptureImageSize = listener.getOriginalCaptureImageSize();
        IkeViewAngles cameraViewAngles = listener.getCameraViewAngles();
        IkeCameraOffset cameraOffset = listener.getCameraOffset();
        String connectedDeviceId = listener.getConnectedDeviceId();

        Log.d(TAG, "onEventMainThread: this: " + this + " sdfc: " + spikeDataForCapture);

        onStepCaptured(
                listener,
                imageDescriptor,
                spikeDataForCapture,
                originalCaptureImageSize,
                cameraViewAngles,
                cameraOffset,
                connectedDeviceId);
    }

    public void onEventMainThread(ProcessCaptureImageSuccessResponse response) {
        onStepImageSaved(response.getImage());
    }

    /**
     * Failures from the optimistic stage and the full processing stage both end in the same
     * onStepSaveFailed, so a subclass cannot tell them apart.
     */
    public void onEventMainThread(OptimisticProcessCaptureImageFailureResponse response) {
        onStepSaveFailed();
    }

    public void onEventMainThread(ProcessCaptureImageFailureResponse response) {
        onStepSaveFailed();
    }

    /**
     * Gyro and orientation updates, save and discard are ignored unless a subclass overrides them.
     */
    @Override
    public void onGyroUpdate(long sampleTime, float gx, float gy, float gz) {
    }

    @Override
    public void onSpacialOrientationUpdated(long sampleTime, Quaternion q) {
    }

    @Override
    public void saveCapture(CaptureStrategyListener listener) {
        // Do nothing by default
    }

    @Override
    public void discardCapture(CaptureStrategyListener listener) {
        // Do nothing by default
    }
}
