/*
 * Failure response for overwriting local captures, holding the exception it was built with.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class OverwriteLocalCapturesFailureResponse extends AbstractFailureBusResponse {
    public OverwriteLocalCapturesFailureResponse(Exception exception) {
        super(exception);
    }
}
