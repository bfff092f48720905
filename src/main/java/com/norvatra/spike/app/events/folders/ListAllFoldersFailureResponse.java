/*
 * Failure response for listing folders; the constructor hands the exception to the base class.
 */
package com.norvatra.spike.app.events.folders;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class ListAllFoldersFailureResponse extends AbstractFailureBusResponse {
    public ListAllFoldersFailureResponse(Exception throwable) {
        super(throwable);
    }
}
