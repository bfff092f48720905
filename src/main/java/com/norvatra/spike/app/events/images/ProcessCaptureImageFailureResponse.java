/*
 * Failure event for transforming and saving capture data. It carries the exception and the same
 * string identifier used by the optimistic request, so listeners can pair them.
 */
package com.norvatra.spike.app.events.images;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class ProcessCaptureImageFailureResponse extends AbstractFailureBusResponse {

    private String requestIdentifier;

    public ProcessCaptureImageFailureResponse(String requestIdentifier, Exception e) {
        super(e);
        this.requestIdentifier = requestIdentifier;
    }

    public String getRequestIdentifier() {
        return requestIdentifier;
    }
}
