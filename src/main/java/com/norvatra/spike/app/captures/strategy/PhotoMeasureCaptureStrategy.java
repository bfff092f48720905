/*
 * Drives a one-shot photo-measure capture. When a step is captured, it builds a fresh capture
 * holding that single step plus the camera view angles, offset, uncalibrated image size and device
 * id. Once the step image is saved, it posts a save request for that capture on the event bus.
 * Save outcomes come back as bus events and are passed on to the listener held by the base class,
 * if that listener is still alive.
 */
package com.norvatra.spike.app.captures.strategy;

import com.norvatra.ikecamera.parameters.IkeCameraOffset;
import com.norvatra.ikecamera.size.IkeCameraSize;
import com.norvatra.ikecamera.viewangles.IkeViewAngles;
import com.norvatra.spike.app.R;
import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.events.captures.SaveNewCaptureFailureResponse;
import com.norvatra.spike.app.events.captures.SaveNewCaptureRequest;
import com.norvatra.spike.app.events.captures.SaveNewCaptureSuccessResponse;
import com.norvatra.spike.app.events.cloud.UpdateCloudCalibrationForCameraFailureResponse;
import com.norvatra.spike.app.events.cloud.UpdateCloudCalibrationForCameraSuccessResponse;
import com.norvatra.spike.app.events.images.DeleteImagesRequest;
import com.norvatra.spike.app.models.SpikeCaptureBuilder;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.models.SpikeImageDescriptor;

public class PhotoMeasureCaptureStrategy extends AbstractCaptureStrategy{

    public static final String TAG = PhotoMeasureCaptureStrategy.class.getSimpleName();

    /**
     * Replaced on every onStepCaptured. onStepImageSaved and onStepSaveFailed read it, so they
     * rely on a capture having been built first.
     */
    protected SpikeCaptureBuilder captureBuilder;

    @Override
    public void onCreate(CaptureStrategyListener captureStrategyListener, IEventBus bus){
        super.onCreate(captureStrategyListener, bus);
    }

    @Override
    public void configureBottomBar(CaptureStrategyListener captureStrategyListener) {
        captureStrategyListener.configureBottomBarLeftButtonWithLastCapture();
        captureStrategyListener.configureBottomBarRightButtonWithCurrentFolder();
    }
    @Override
    public void onClickBottomLeftButton(CaptureStrategyListener captureStrategyListener) {
        captureStrategyListener.presentLastCapture();
    }

    @Override
    public void onClickBottomRightButton(CaptureStrategyListener captureStrategyListener) {
        captureStrategyListener.showCurrentFolder();
    }

    @Override
    public boolean onLongClickBottomRightButton(CaptureStrategyListener captureStrategyListener) {
        captureStrategyListener.selectCurrentFolder();
        return true;
    }

    @Override
    public void onStepPrecapture(CaptureStrategyListener captureStrategyListener){
        super.onStepPrecapture(captureStrategyListener);
        // A single step completes the whole capture here, so capture-saving progress is shown
        // straight away rather than step progress.
        captureStrategyListener.showSavingCaptureProgress();
    }

    @Override
    public void onStepCaptured(CaptureStrategyListener captureStrategyListener, SpikeImageDescriptor imageDescriptor, SpikeData spikeData, IkeCameraSize originalCaptureImageSize, IkeViewAngles uncalibratedViewAngles, IkeCameraOffset cameraOffset, String deviceId) {
        // A new builder per capture means nothing from an earlier photo carries over. The view
        // angles recorded are the uncalibrated ones passed in.
        captureBuilder = new SpikeCaptureBuilder()
                .addStep(imageDescriptor, spikeData)
                .setCaptureType(SpikeCaptureType.PHOTO_MEASURE)
                .setCameraViewAngles(uncalibratedViewAngles.getHorizontalViewAngleInDegrees(), uncalibratedViewAngles.getVerticalViewAngleInDegrees())
                .setCameraOffset(cameraOffset.getOffsetX(), cameraOffset.getOffsetY())
                .setUncalibratedImageSize(originalCaptureImageSize.getWidth(), originalCaptureImageSize.getHeight())
                .setDeviceId(deviceId);
    }

    @Override
    public void onStepImageSaved(SpikeImageDescriptor imageDescriptor){
        // The descriptor argument is not consulted. The save is requested only once this callback
        // fires, with the single-step builder from onStepCaptured.
        bus.post(new SaveNewCaptureRequest(captureBuilder));
    }

    @Override
    public void onStepSaveFailed(){
        // Asks for the step images to be deleted before touching the listener, so deletion is
        // requested even if the listener has been released. The failure message and discard happen
        // only when the listener reference is still alive.
        bus.post(new DeleteImagesRequest(captureBuilder.getStepImages()));
        CaptureStrategyListener captureStrategyListener = this.captureStrategyListener.get();
        if(captureStrategyListener!=null){
            captureStrategyListener.onStepSaveFailed(R.string.activity_capture_photomeasure_step_save_failed);
            discardCapture(captureStrategyListener);
        }
    }

    @Override
    public boolean canCapture(){
        // There is no stability or sensor precondition, so a photo-measure capture may start at
        // any time.
        return true;
    }

    public void onEventMainThread(SaveNewCaptureSuccessResponse event) {
        CaptureStrategyListener captureStrategyListener = this.captureStrategyListener.get();
        if(captureStrategyListener!=null){
            captureStrategyListener.onCaptureSaved(event.getCapture());
        }
    }

    public void onEventMainThread(SaveNewCaptureFailureResponse event) {
        CaptureStrategyListener captureStrategyListener = this.captureStrategyListener.get();
        if(captureStrategyListener!=null){
            captureStrategyListener.onCaptureSaveFailed();
        }
    }

    /**
     * Cloud calibration results for the camera are received and ignored by this strategy.
     */
    public void onEventMainThread(UpdateCloudCalibrationForCameraSuccessResponse event) {
        // nop
    }

    public void onEventMainThread(UpdateCloudCalibrationForCameraFailureResponse event) {
        // nop
    }

    @Override
    public int getTitle(){
        return R.string.title_activity_capture;
    }
}
