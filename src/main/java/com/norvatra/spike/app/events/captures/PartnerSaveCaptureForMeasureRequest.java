/*
 * Turns a SpikeCaptureBuilder into a stored capture: executeOrThrow reads the device calibration
 * from LocalStorage, sets it on the builder, builds the capture and saves it with createCapture,
 * giving a SpikeCaptureDescriptor. The other hooks of AbstractBusRequest work from that
 * descriptor. afterSuccess posts an EXIF-writing request and a thumbnail request for it, and
 * createSuccessResponse wraps it with the full-measure flag and the optional request identifier.
 * The builder is held by the request and changed in place when the calibration is set.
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

public class PartnerSaveCaptureForMeasureRequest extends AbstractBusRequest<SpikeCaptureDescriptor> {
    /**
     * Plays no part in saving; it is copied unchanged into the success response for the receiver.
     */
    private boolean isFullMeasure;
    /**
     * Null when the two-argument constructor is used; passed through to the success response so
     * the receiver can match the result to its request.
     */
    private String requestIdentifier;
    private SpikeCaptureBuilder captureBuilder;

    public PartnerSaveCaptureForMeasureRequest(SpikeCaptureBuilder captureBuilder, boolean isFullMeasure) {
        this.isFullMeasure = isFullMeasure;
        this.captureBuilder = captureBuilder;
    }

    public PartnerSaveCaptureForMeasureRequest(SpikeCaptureBuilder captureBuilder, boolean isFullMeasure, String requestIdentifier) {
        this(captureBuilder, isFullMeasure);
        this.requestIdentifier = requestIdentifier;
    }

    @Override
    protected SpikeCaptureDescriptor executeOrThrow(IEventBus eventBus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        //add device calibration to capture
        DeviceCalibration deviceCalibration = localStorage.getCalibrationForDevice();
        // A missing calibration does not stop the save. It is only reported to analytics with the
        // builder's horizontal and vertical view angles, and the builder is still given the null
        // value below.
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
        // Both image requests get the descriptor returned by createCapture, not the builder, so
        // they refer to the stored capture.
        eventBus.post(new GenerateThumbnailImagesForCaptureRequest(capture));
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(SpikeCaptureDescriptor capture) {
        // The flag and identifier fixed at construction are the only request state echoed back
        // with the descriptor.
        return new PartnerSaveCaptureForMeasureSuccessResponse(capture, isFullMeasure, requestIdentifier);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        return null;
    }
}
