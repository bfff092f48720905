/*
 * Failure response for a last-capture lookup, holding the exception it was built with.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class GetLastCaptureFailureResponse extends AbstractFailureBusResponse {

    public GetLastCaptureFailureResponse(Exception exception) {
        super(exception);
    }
}
