/*
 * Holds the descriptor returned from a photo-measure save and exposes it through
 * getCaptureDescriptor, with no request identifier or flag.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

public class SavePhotoMeasureCaptureSuccessResponse implements AbstractSuccessBusResponse {
    private SpikeCaptureDescriptor captureDescriptor;

    public SavePhotoMeasureCaptureSuccessResponse(SpikeCaptureDescriptor capture) {
        this.captureDescriptor = capture;
    }

    public SpikeCaptureDescriptor getCaptureDescriptor() {
        return captureDescriptor;
    }
}
