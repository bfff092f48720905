/*
 * Carries a saved capture descriptor and an optional request identifier back from a partner save,
 * exposed only through getters.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

public class PartnerSaveCaptureManySuccessResponse implements AbstractSuccessBusResponse {
    private SpikeCaptureDescriptor capture;
    /**
     * Null when built with the one-argument constructor; receivers must handle its absence.
     */
    private String requestIdentifier;

    public PartnerSaveCaptureManySuccessResponse(SpikeCaptureDescriptor capture) {
        this.capture = capture;
    }

    public PartnerSaveCaptureManySuccessResponse(SpikeCaptureDescriptor capture, String requestIdentifier) {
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
