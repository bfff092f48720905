/*
 * Success event carrying the capture descriptor returned after the composite and thumbnail were
 * saved and the capture's thumbnail path was updated.
 */
package com.norvatra.spike.app.events.images;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

public class GenerateCompositeImagesSuccessResponse implements AbstractSuccessBusResponse {

    private SpikeCaptureDescriptor captureDescriptor;

    public GenerateCompositeImagesSuccessResponse(SpikeCaptureDescriptor captureDescriptor) {
        this.captureDescriptor = captureDescriptor;
    }

    public SpikeCaptureDescriptor getCaptureDescriptor() {
        return captureDescriptor;
    }
}
