/*
 * Failure response wrapping the exception from a signup attempt, including the offline connection
 * check.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class CloudSignupFailureResponse extends AbstractFailureBusResponse<Exception> {
    public CloudSignupFailureResponse(Exception exception) {
        super(exception);
    }
}
