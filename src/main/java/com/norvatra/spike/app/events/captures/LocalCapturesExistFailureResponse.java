/*
 * Failure response for a local existence check on captures, holding the exception it was built
 * with.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class LocalCapturesExistFailureResponse extends AbstractFailureBusResponse {
    public LocalCapturesExistFailureResponse(Exception exception) {
        super(exception);
    }
}
