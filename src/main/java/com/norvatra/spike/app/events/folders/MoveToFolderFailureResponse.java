/*
 * Failure response for moving captures into a folder; the constructor hands the exception to the
 * base class.
 */
package com.norvatra.spike.app.events.folders;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class MoveToFolderFailureResponse extends AbstractFailureBusResponse {
    public MoveToFolderFailureResponse(Exception throwable) {
        super(throwable);
    }
}
