/*
 * Holds the result of a partner measure-capture save: the stored descriptor, the full-measure flag
 * and an optional request identifier, read through getters and never changed after construction.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

public class PartnerSaveCaptureForMeasureSuccessResponse implements AbstractSuccessBusResponse {
    /**
     * Stays null when the two-argument constructor is used, so receivers must allow for a missing
     * identifier.
     */
    private String requestIdentifier;
    private SpikeCaptureDescriptor capture;
    private boolean isFullMeasure;

    public PartnerSaveCaptureForMeasureSuccessResponse(SpikeCaptureDescriptor capture, boolean isFullMeasure) {
        this.isFullMeasure = isFullMeasure;
        this.capture = capture;
    }

    public PartnerSaveCaptureForMeasureSuccessResponse(SpikeCaptureDescriptor capture, boolean isFullMeasure, String requestIdentifier) {
        this(capture, isFullMeasure);
        this.requestIdentifier = requestIdentifier;
    }

    public SpikeCaptureDescriptor getCapture() {
        return capture;
    }

    public boolean isFullMeasure() {
        return isFullMeasure;
    }

    public String getRequestIdentifier() {
        return requestIdentifier;
    }
}
