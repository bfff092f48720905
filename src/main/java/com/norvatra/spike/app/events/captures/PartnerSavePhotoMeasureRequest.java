/*
 * Stores an already-built SpikeCapture under an existing descriptor with LocalStorage.saveCapture,
 * rather than building a new capture. The descriptor that saveCapture returns is passed to the
 * other hooks. afterSuccess may post a composite-image request for it, and createSuccessResponse
 * wraps it with the full-measure flag. No calibration lookup or EXIF or thumbnail request is made
 * here.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.events.images.GenerateCompositeImagesRequest;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

public class PartnerSavePhotoMeasureRequest extends AbstractBusRequest<SpikeCaptureDescriptor> {
    /**
     * The descriptor the capture is saved against; the one returned by saveCapture, not this
     * field, goes to the later hooks.
     */
    private SpikeCaptureDescriptor captureDescriptor;
    private SpikeCapture capture;
    /**
     * Only copied into the success response; it has no effect on the save.
     */
    private boolean isFullMeasure;
    private boolean generateCompositeImage;

    public PartnerSavePhotoMeasureRequest(SpikeCaptureDescriptor captureDescriptor,
                                          SpikeCapture capture, boolean isFullMeasure, boolean generateCompositeImage) {
        this.captureDescriptor = captureDescriptor;
        this.capture = capture;
        this.isFullMeasure = isFullMeasure;
        this.generateCompositeImage = generateCompositeImage;
    }

    @Override
    protected SpikeCaptureDescriptor executeOrThrow(IEventBus eventBus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        // Both the descriptor and the capture are handed to storage as given; no check or change
        // is made to them first.
        return localStorage.saveCapture(captureDescriptor, capture);
    }

    @Override
    protected void afterSuccess(IEventBus eventBus, SpikeCaptureDescriptor capture) {
        //generate the composite image
        if (generateCompositeImage) {
            // Posted only when the constructor flag is true, so callers decide whether a composite
            // image is generated.
            eventBus.post(new GenerateCompositeImagesRequest(capture));
        }
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(SpikeCaptureDescriptor response) {
        // The flag set at construction is sent back with the returned descriptor.
        return new PartnerSavePhotoMeasureSuccessResponse(response, isFullMeasure);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        return null;
    }
}
