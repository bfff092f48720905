/*
 * Returns one saved capture descriptor, plus an optional request identifier, to whoever asked for
 * a partner single-capture save.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

public class PartnerSaveCaptureSingleSuccessResponse implements AbstractSuccessBusResponse {
    private SpikeCaptureDescriptor capture;
    /**
     * Set only by the two-argument constructor; null otherwise, so receivers should check before
     * matching on it.
     */
    private String requestIdentifier;

    public PartnerSaveCaptureSingleSuccessResponse(SpikeCaptureDescriptor capture) {
        this.capture = capture;
    }

    public PartnerSaveCaptureSingleSuccessResponse(SpikeCaptureDescriptor capture, String requestIdentifier) {
        this(capture);
        this.requestIdentifier = requestIdentifier;
    }

    public SpikeCaptureDescriptor getCapture() {
        return capture;
    }

    public String getRequestIdentifier() {
        return requestIdentifier;
    }
}
