/*
 * Success response holding the descriptors returned after local captures were overwritten;
 * getCaptureDescriptors returns the same list reference it was given.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

import java.util.List;

public class OverwriteLocalCapturesSuccessResponse implements AbstractSuccessBusResponse {

    private List<SpikeCaptureDescriptor> captureDescriptors;

    public OverwriteLocalCapturesSuccessResponse(List<SpikeCaptureDescriptor> captureDescriptors) {
        this.captureDescriptors = captureDescriptors;
    }

    public List<SpikeCaptureDescriptor> getCaptureDescriptors() {
        return captureDescriptors;
    }
}
