/*
 * Failure event for composite generation, carrying only the exception raised while building or
 * saving the images.
 */
package com.norvatra.spike.app.events.images;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class GenerateCompositeImagesFailureResponse extends AbstractFailureBusResponse<Exception> {
    public GenerateCompositeImagesFailureResponse(Exception exception) {
        super(exception);
    }
}
