/*
 * Failure response for reading the current folder; the constructor hands the exception to the base
 * class.
 */
package com.norvatra.spike.app.events.folders;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class GetCurrentFolderFailureResponse extends AbstractFailureBusResponse {
    public GetCurrentFolderFailureResponse(Exception throwable) {
        super(throwable);
    }
}
