/*
 * Failure response wrapping any exception from a login attempt, including the offline check.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class CloudLoginFailureResponse extends AbstractFailureBusResponse<Exception> {
    public CloudLoginFailureResponse(Exception exception) {
        super(exception);
    }
}
