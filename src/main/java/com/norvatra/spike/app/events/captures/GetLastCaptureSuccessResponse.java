/*
 * Success response holding the single capture descriptor from a last-capture lookup, returned
 * unchanged by getCapture.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

public class GetLastCaptureSuccessResponse implements AbstractSuccessBusResponse {

    private SpikeCaptureDescriptor capture;

    public GetLastCaptureSuccessResponse(SpikeCaptureDescriptor capture) {
        this.capture = capture;
    }

    public SpikeCaptureDescriptor getCapture() {
        return capture;
    }
}
