/*
 * Wraps the exception from a failed photo-measure save, passing it to AbstractFailureBusResponse
 * with no extra state.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class SavePhotoMeasureCaptureFailureResponse extends AbstractFailureBusResponse<Exception>{

    public SavePhotoMeasureCaptureFailureResponse(Exception e) {
        super(e);
    }
}
