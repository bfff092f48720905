/*
 * Failure response wrapping the exception raised while listing the remote folders.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class ListCloudFoldersFailureResponse extends AbstractFailureBusResponse {
    public ListCloudFoldersFailureResponse(Exception ex) {
        super(ex);
    }
}
