/*
 * Success event carrying the capture descriptor after its EXIF metadata is written. It is the same
 * object passed into WriteExifToImageRequest.
 */
package com.norvatra.spike.app.events.images;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

public class WriteExifToImageSuccessResponse implements AbstractSuccessBusResponse {

    private SpikeCaptureDescriptor mCaptureDescriptor;

    public WriteExifToImageSuccessResponse(SpikeCaptureDescriptor mCaptureDescriptor) {
        this.mCaptureDescriptor = mCaptureDescriptor;
    }

    public SpikeCaptureDescriptor getCaptureDescriptor() {
        return mCaptureDescriptor;
    }
}
