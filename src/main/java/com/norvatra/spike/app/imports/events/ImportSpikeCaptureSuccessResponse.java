/*
 * Success reply for a capture import; it carries the SpikeCaptureDescriptor that local storage
 * returned, read by listeners through getCaptureDescriptor.
 */
package com.norvatra.spike.app.imports.events;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

public class ImportSpikeCaptureSuccessResponse implements AbstractSuccessBusResponse
{
    private SpikeCaptureDescriptor captureDescriptor;

    public ImportSpikeCaptureSuccessResponse(SpikeCaptureDescriptor result)
    {
        captureDescriptor = result;
    }
    
    public SpikeCaptureDescriptor getCaptureDescriptor()
    {
        return captureDescriptor;
    }
}
