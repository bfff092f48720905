/*
 * Failure event for obtaining a new image descriptor. It carries the exception and the caller's
 * string request identifier, so listeners can tell which capture failed.
 */
package com.norvatra.spike.app.events.images;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class OptimisticProcessCaptureImageFailureResponse extends AbstractFailureBusResponse<Exception> {

    private String requestIdentifier;

    public OptimisticProcessCaptureImageFailureResponse(String identifier, Exception exception) {
        super(exception);
        this.requestIdentifier = identifier;
    }

    public String getRequestIdentifier() {
        return requestIdentifier;
    }
}
