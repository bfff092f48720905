/*
 * Failure response for a capture deletion request, holding the exception it was built with.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class DeleteCapturesFailureResponse extends AbstractFailureBusResponse {

    public DeleteCapturesFailureResponse(Exception exception) {
        super(exception);
    }
}
