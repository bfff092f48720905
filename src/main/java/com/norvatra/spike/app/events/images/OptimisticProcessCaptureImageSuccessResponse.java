/*
 * Success event pairing the caller's string identifier with the image descriptor obtained by
 * OptimisticProcessCaptureImageRequest. The transformed image itself is saved later by the
 * follow-up ProcessCaptureImageRequest.
 */
package com.norvatra.spike.app.events.images;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeImageDescriptor;

public class OptimisticProcessCaptureImageSuccessResponse implements AbstractSuccessBusResponse {

    private String requestIdentifier;
    private SpikeImageDescriptor imageDescriptor;

    public OptimisticProcessCaptureImageSuccessResponse(String requestIdentifier, SpikeImageDescriptor imageDescriptor) {
        this.requestIdentifier = requestIdentifier;
        this.imageDescriptor = imageDescriptor;
    }

    public SpikeImageDescriptor getImage() {
        return imageDescriptor;
    }

    public String getRequestIdentifier() {
        return requestIdentifier;
    }
}
