/*
 * Failure response for a request listing every local capture, holding the exception it was built
 * with.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class ListAllCapturesFailureResponse extends AbstractFailureBusResponse {

    public ListAllCapturesFailureResponse(Exception exception) {
        super(exception);
    }
}
