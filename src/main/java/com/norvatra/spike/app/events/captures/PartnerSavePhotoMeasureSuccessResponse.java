/*
 * Holds the descriptor returned from a partner photo-measure save together with the full-measure
 * flag from the request, both read through getters only.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

public class PartnerSavePhotoMeasureSuccessResponse implements AbstractSuccessBusResponse {
    private SpikeCaptureDescriptor captureDescriptor;
    /**
     * Copied from the request that produced this response, so the receiver knows which kind of
     * measure was saved.
     */
    private boolean isFullMeasure;

    public PartnerSavePhotoMeasureSuccessResponse(SpikeCaptureDescriptor capture, boolean isFullMeasure) {
        this.captureDescriptor = capture;
        this.isFullMeasure = isFullMeasure;
    }

    public SpikeCaptureDescriptor getCapture() {
        return captureDescriptor;
    }

    public boolean isFullMeasure() {
        return isFullMeasure;
    }
}
