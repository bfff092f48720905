/*
 * Success event carrying the descriptor returned by updateThumbnailPathForCapture after all step
 * thumbnails are saved and the capture is persisted.
 */
package com.norvatra.spike.app.events.images;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

public class GenerateThumbnailImagesForCaptureSuccessResponse implements AbstractSuccessBusResponse {

    private SpikeCaptureDescriptor captureDescriptor;

    public GenerateThumbnailImagesForCaptureSuccessResponse(SpikeCaptureDescriptor captureDescriptor) {
        this.captureDescriptor = captureDescriptor;
    }

    public SpikeCaptureDescriptor getCaptureDescriptor() {
        return captureDescriptor;
    }
}
