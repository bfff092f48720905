/*
 * Splits capture processing into two bus steps. This request only asks local storage for a new
 * descriptor of type ALIGNED and reports it. It then posts ProcessCaptureImageRequest with that
 * descriptor and the raw data, which does the transform and save. Listeners therefore learn the
 * image identifier before the pixels are written. Both stages' responses carry the same string
 * identifier, so they can be paired.
 */
package com.norvatra.spike.app.events.images;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.captures.images.ImageTransform;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

public class OptimisticProcessCaptureImageRequest extends AbstractBusRequest<SpikeImageDescriptor> {

    /**
     * These public final fields hold the raw capture bytes and transforms untouched until they are
     * handed to the follow-up request.
     */
    public final byte[] captureImageData;
    public final ImageTransform[] transforms;
    public final String identifier;

    public OptimisticProcessCaptureImageRequest(byte[] captureImageData, ImageTransform[] transforms, String identifier) {
        this.captureImageData = captureImageData;
        this.transforms = transforms;
        this.identifier = identifier;
    }

    @Override
    protected SpikeImageDescriptor executeOrThrow(IEventBus bus, LocalStorage local, RemoteStorage remote) throws Exception {
        return local.getNewImageDescriptor(ImageType.ALIGNED);
    }

    @Override
    protected void afterSuccess(IEventBus bus, SpikeImageDescriptor result) {
        bus.post(new ProcessCaptureImageRequest(result, identifier, captureImageData, transforms));
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(SpikeImageDescriptor result) {
        return new OptimisticProcessCaptureImageSuccessResponse(identifier, result);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        return new OptimisticProcessCaptureImageFailureResponse(identifier, e);
    }
}
