/*
 * Success response carrying the descriptors that a deletion request reports as deleted;
 * getDeletedCaptures returns the same list reference it was given.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

import java.util.List;

public class DeleteCapturesSuccessResponse implements AbstractSuccessBusResponse {

    private List<SpikeCaptureDescriptor> deletedCaptures;

    public DeleteCapturesSuccessResponse(List<SpikeCaptureDescriptor> deletedCaptures) {
        this.deletedCaptures = deletedCaptures;
    }

    public List<SpikeCaptureDescriptor> getDeletedCaptures() {
        return deletedCaptures;
    }
}
