/*
 * Partner strategy that posts a single save request built from captureBuilder once the step image
 * is saved. It hands the saved capture to the listener if the listener is still alive.
 */
package com.norvatra.spike.app.captures.strategy;

import com.norvatra.spike.app.events.captures.PartnerSaveCaptureSingleRequest;
import com.norvatra.spike.app.events.captures.PartnerSaveCaptureSingleSuccessResponse;
import com.norvatra.spike.app.models.SpikeImageDescriptor;

public class PartnerCaptureSingleStrategy extends PhotoMeasureCaptureStrategy {
    @Override
    public void onStepImageSaved(SpikeImageDescriptor imageDescriptor) {
        bus.post(new PartnerSaveCaptureSingleRequest(captureBuilder));
    }

    public void onEventMainThread(PartnerSaveCaptureSingleSuccessResponse response) {
        CaptureStrategyListener listener = captureStrategyListener.get();
        if(listener != null) {
            listener.onCaptureSaved(response.getCapture());
        }
    }
}
