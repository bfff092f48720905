/*
 * Failure response for a request listing captures in one folder, holding the exception it was
 * built with.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class ListCapturesInFolderFailureResponse extends AbstractFailureBusResponse{

    public ListCapturesInFolderFailureResponse(Exception exception) {
        super(exception);
    }
}
