/*
 * Failure response that carries the exception raised while checking which of a set of captures
 * already exist in remote storage.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class CloudCapturesExistFailureResponse extends AbstractFailureBusResponse {
    public CloudCapturesExistFailureResponse(Exception ex) {
        super(ex);
    }
}
