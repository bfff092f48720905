/*
 * Success event pairing the caller's string identifier with the descriptor returned by saveImage,
 * not the one passed into the request.
 */
package com.norvatra.spike.app.events.images;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeImageDescriptor;

public class ProcessCaptureImageSuccessResponse implements AbstractSuccessBusResponse {

    private String requestIdentifier;
    private SpikeImageDescriptor image;

    public ProcessCaptureImageSuccessResponse(String requestIdentifier, SpikeImageDescriptor image) {
        this.requestIdentifier = requestIdentifier;
        this.image = image;
    }

    public SpikeImageDescriptor getImage() {
        return image;
    }

    public String getRequestIdentifier() {
        return requestIdentifier;
    }
}
