/*
 * Returns a newly saved capture descriptor and an optional request identifier to the caller of a
 * new-capture save, through getters only.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

public class SaveNewCaptureSuccessResponse implements AbstractSuccessBusResponse {
    private SpikeCaptureDescriptor capture;
    /**
     * Set only by the two-argument constructor; stays null otherwise.
     */
    private String requestIdentifier;

    public SaveNewCaptureSuccessResponse(SpikeCaptureDescriptor capture) {
        this.capture = capture;
    }

    public SaveNewCaptureSuccessResponse(SpikeCaptureDescriptor capture, String requestIdentifier) {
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
