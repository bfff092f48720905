/*
 * Failure response for folder deletion; the constructor hands the exception to the base class.
 */
package com.norvatra.spike.app.events.folders;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class DeleteFolderFailureResponse extends AbstractFailureBusResponse {
    public DeleteFolderFailureResponse(Exception throwable) {
        super(throwable);
    }
}
