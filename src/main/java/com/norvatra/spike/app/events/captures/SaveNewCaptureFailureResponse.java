/*
 * Failure response for new-capture saves: it passes the exception to AbstractFailureBusResponse
 * and adds an optional request identifier read by getRequestIdentifier.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class SaveNewCaptureFailureResponse extends AbstractFailureBusResponse {
    /**
     * Null when only the exception is given, so the failure cannot always be matched to its
     * request.
     */
    private String requestIdentifier;

    public SaveNewCaptureFailureResponse(Exception exception) {
        super(exception);
    }

    public SaveNewCaptureFailureResponse(Exception exception, String requestIdentifier) {
        this(exception);
        this.requestIdentifier = requestIdentifier;
    }

    public String getRequestIdentifier() {
        return requestIdentifier;
    }
}
