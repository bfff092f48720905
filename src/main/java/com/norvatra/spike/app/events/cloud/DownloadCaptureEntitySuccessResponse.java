/*
 * Success response carrying the descriptor of the capture that was downloaded and saved locally,
 * exposed through getCaptureDescriptor.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

public class DownloadCaptureEntitySuccessResponse implements AbstractSuccessBusResponse {
    private SpikeCaptureDescriptor descriptor;

    public DownloadCaptureEntitySuccessResponse(SpikeCaptureDescriptor captureDescriptor) {
        this.descriptor = captureDescriptor;
    }

    public SpikeCaptureDescriptor getCaptureDescriptor() {
        return descriptor;
    }
}
