/*
 * Saves a new capture built from a SpikeCaptureBuilder and reports the outcome. executeOrThrow
 * sets the device calibration read from LocalStorage on the builder, builds the capture and stores
 * it with createCapture, which gives a SpikeCaptureDescriptor. afterSuccess posts EXIF-writing and
 * thumbnail requests for that descriptor. The success and failure responses both carry the
 * optional request identifier, so a caller can match either outcome to its request.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.events.images.GenerateThumbnailImagesForCaptureRequest;
import com.norvatra.spike.app.events.images.WriteExifToImageRequest;
import com.norvatra.spike.app.models.DeviceCalibration;
import com.norvatra.spike.app.models.SpikeCaptureBuilder;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;
import com.norvatra.spike.app.tracking.SpikeAnalytics;

public class SaveNewCaptureRequest extends AbstractBusRequest<SpikeCaptureDescriptor> {
    private static final String TAG = SaveNewCaptureRequest.class.getSimpleName();

    /**
     * Null with the one-argument constructor; it is copied into both the success and the failure
     * response.
     */
    private String requestIdentifier;
    private SpikeCaptureBuilder captureBuilder;

    public SaveNewCaptureRequest(SpikeCaptureBuilder captureBuilder) {
        this.captureBuilder = captureBuilder;
    }

    public SaveNewCaptureRequest(SpikeCaptureBuilder captureBuilder, String requestIdentifier) {
        this(captureBuilder);
        this.requestIdentifier = requestIdentifier;
    }

    @Override
    protected SpikeCaptureDescriptor executeOrThrow(IEventBus eventBus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        //add device calibration to capture
        DeviceCalibration deviceCalibration = localStorage.getCalibrationForDevice();
        // A null calibration is only reported to analytics with the view angles. The save
        // continues, and the builder is then given null as its calibration.
        if (deviceCalibration == null) {
            SpikeAnalytics.trackEventUncalibratedDevice(
                    captureBuilder.getCameraViewAngles().getHorizontalViewAngle(),
                    captureBuilder.getCameraViewAngles().getVerticalViewAngle());
        }
        captureBuilder.setDeviceCalibration(deviceCalibration);

        //save the capture
        return localStorage.createCapture(captureBuilder.build());
    }

    @Override
    protected void afterSuccess(IEventBus eventBus, SpikeCaptureDescriptor capture) {
        //queue image operations
        eventBus.post(new WriteExifToImageRequest(capture));
        // Both requests are built from the descriptor returned by createCapture, so they target
        // the stored capture.
        eventBus.post(new GenerateThumbnailImagesForCaptureRequest(capture));
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(SpikeCaptureDescriptor capture) {
        // The descriptor comes back together with the identifier given at construction.
        return new SaveNewCaptureSuccessResponse(capture, requestIdentifier);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        // The caught exception is wrapped with the same identifier, so a failed save can be traced
        // back to its request.
        return new SaveNewCaptureFailureResponse(e, requestIdentifier);
    }
}
