/*
 * Failure response wrapping the exception raised while removing a capture entity from remote
 * storage.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class DeleteCaptureFailureResponse extends AbstractFailureBusResponse<Exception> {
    public DeleteCaptureFailureResponse(Exception exception) {
        super(exception);
    }
}
