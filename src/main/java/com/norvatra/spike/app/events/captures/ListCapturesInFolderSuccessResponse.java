/*
 * Success response holding the capture list from a folder listing; getCapturesList returns the
 * same list reference it was given.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

import java.util.List;

public class ListCapturesInFolderSuccessResponse implements AbstractSuccessBusResponse{

    private List<SpikeCaptureDescriptor> capturesList;

    public ListCapturesInFolderSuccessResponse(List<SpikeCaptureDescriptor> capturesList) {
        this.capturesList = capturesList;
    }

    public List<SpikeCaptureDescriptor> getCapturesList() {
        return capturesList;
    }
}
