/*
 * When run on the bus, deletes each listed image from local storage by its identifier and type,
 * and reports the outcome through the paired response types.
 */
package com.norvatra.spike.app.events.images;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

import java.util.List;

/**
 * Request to delete a list of images.
 */
public class DeleteImagesRequest extends AbstractBusRequest<Boolean> {

    private List<SpikeImageDescriptor> images;

    public DeleteImagesRequest(List<SpikeImageDescriptor> images) {
        this.images = images;
    }

    @Override
    protected Boolean executeOrThrow(IEventBus bus, LocalStorage local, RemoteStorage remote) throws Exception {
        boolean result = true;

        for (SpikeImageDescriptor image: images) {
            // The non-short-circuit & keeps calling deleteImage for every remaining image after
            // one returns false; with && the later images would be skipped. An empty list returns
            // true.
            result = result & local.deleteImage(image.getIdentifier(), image.getImageType());
        }

        return result;
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(Boolean result) {
        // This response carries no data. The combined boolean from executeOrThrow is not passed
        // on.
        return new DeleteImagesSuccessResponse();
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        return new DeleteImagesFailureResponse(e);
    }
}
