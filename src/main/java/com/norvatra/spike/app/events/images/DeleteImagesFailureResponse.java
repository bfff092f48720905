/*
 * Failure event for a batch image deletion, carrying only the exception thrown while deleting.
 */
package com.norvatra.spike.app.events.images;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class DeleteImagesFailureResponse extends AbstractFailureBusResponse<Exception> {
    public DeleteImagesFailureResponse(Exception exception) {
        super(exception);
    }
}
