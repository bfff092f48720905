/*
 * Failure event for per-step thumbnail generation, carrying only the exception raised while
 * reading, shrinking or saving images.
 */
package com.norvatra.spike.app.events.images;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class GenerateThumbnailImagesForCaptureFailureResponse extends AbstractFailureBusResponse<Exception> {

    public GenerateThumbnailImagesForCaptureFailureResponse(Exception exception) {
        super(exception);
    }
}
