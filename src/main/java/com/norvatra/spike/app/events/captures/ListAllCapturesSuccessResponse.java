/*
 * Success response holding the capture list from a list-all request; getCapturesList returns the
 * same list reference it was given.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

import java.util.List;

public class ListAllCapturesSuccessResponse implements AbstractSuccessBusResponse {

    private List<SpikeCaptureDescriptor> capturesList;

    public ListAllCapturesSuccessResponse(List<SpikeCaptureDescriptor> capturesList) {
        this.capturesList = capturesList;
    }

    public List<SpikeCaptureDescriptor> getCapturesList() {
        return capturesList;
    }
}
