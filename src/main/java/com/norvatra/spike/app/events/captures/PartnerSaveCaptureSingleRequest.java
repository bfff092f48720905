/*
 * Creates and stores one capture from a SpikeCaptureBuilder. In executeOrThrow the device
 * calibration from LocalStorage is put on the builder, the capture is built and passed to
 * createCapture, which returns a SpikeCaptureDescriptor. afterSuccess uses that descriptor to post
 * an EXIF-writing request and a thumbnail request. createSuccessResponse returns it together with
 * the request identifier given at construction, if any.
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

public class PartnerSaveCaptureSingleRequest extends AbstractBusRequest<SpikeCaptureDescriptor> {
    /**
     * Left null by the one-argument constructor; it is never read during the save, only echoed in
     * the success response.
     */
    private String requestIdentifier;
    private SpikeCaptureBuilder captureBuilder;

    public PartnerSaveCaptureSingleRequest(SpikeCaptureBuilder captureBuilder) {
        this.captureBuilder = captureBuilder;
    }

    public PartnerSaveCaptureSingleRequest(SpikeCaptureBuilder captureBuilder, String requestIdentifier) {
        this(captureBuilder);
        this.requestIdentifier = requestIdentifier;
    }

    @Override
    protected SpikeCaptureDescriptor executeOrThrow(IEventBus eventBus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        //add device calibration to capture
        DeviceCalibration deviceCalibration = localStorage.getCalibrationForDevice();
        // Without a stored calibration the save still proceeds. The event is only sent to
        // analytics with the view angles, and null is then set on the builder.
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
        // The two image requests are built from the stored descriptor rather than the builder, so
        // they act on what createCapture returned.
        eventBus.post(new GenerateThumbnailImagesForCaptureRequest(capture));
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(SpikeCaptureDescriptor capture) {
        // Pairs the descriptor with the identifier from construction so the receiver can tell
        // which request this answers.
        return new PartnerSaveCaptureSingleSuccessResponse(capture, requestIdentifier);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        return null;
    }
}
