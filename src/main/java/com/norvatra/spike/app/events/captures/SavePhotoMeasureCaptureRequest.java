/*
 * Saves an existing SpikeCapture under a given descriptor with LocalStorage.saveCapture, which
 * returns the descriptor used by the later hooks. afterSuccess may post a composite-image request
 * for that descriptor. createSuccessResponse wraps the descriptor, and createFailureResponse wraps
 * any exception in a SavePhotoMeasureCaptureFailureResponse.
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

public class SavePhotoMeasureCaptureRequest extends AbstractBusRequest<SpikeCaptureDescriptor> {
    private SpikeCaptureDescriptor captureDescriptor;
    private SpikeCapture capture;
    /**
     * Set at construction; it controls whether a composite-image request is posted after the save.
     */
    private boolean generateCompositeImage;

    public SavePhotoMeasureCaptureRequest(SpikeCaptureDescriptor captureDescriptor, SpikeCapture capture,
                                          boolean generateCompositeImage) {
        this.captureDescriptor = captureDescriptor;
        this.capture = capture;
        this.generateCompositeImage = generateCompositeImage;
    }

    @Override
    protected SpikeCaptureDescriptor executeOrThrow(IEventBus eventBus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        // The descriptor and capture go to storage unchanged; the returned descriptor, not the
        // field, is what the later hooks receive.
        return localStorage.saveCapture(captureDescriptor, capture);
    }

    @Override
    protected void afterSuccess(IEventBus eventBus, SpikeCaptureDescriptor capture) {
        //generate the composite image
        if (generateCompositeImage) {
            // Only posted when generateCompositeImage is true; otherwise no image work is queued.
            eventBus.post(new GenerateCompositeImagesRequest(capture));
        }
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(SpikeCaptureDescriptor response) {
        // Only the returned descriptor is passed back; unlike the partner variant, no full-measure
        // flag is attached.
        return new SavePhotoMeasureCaptureSuccessResponse(response);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        return new SavePhotoMeasureCaptureFailureResponse(e);
    }
}
