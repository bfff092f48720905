/*
 * Partner measure strategy that posts a save request built from captureBuilder once the step image
 * is saved. It hands the saved capture from the success response to the listener if the listener
 * is still alive.
 */
package com.norvatra.spike.app.captures.strategy;

import android.util.Log;

import com.norvatra.spike.app.events.captures.PartnerSaveCaptureForMeasureRequest;
import com.norvatra.spike.app.events.captures.PartnerSaveCaptureForMeasureSuccessResponse;
import com.norvatra.spike.app.models.SpikeImageDescriptor;

public class PartnerCaptureForMeasureStrategy extends PhotoMeasureCaptureStrategy {
    private boolean mAlignOnly = false;

    public void setAlignOnly(boolean isOn) {
        mAlignOnly = isOn;
    }
    @Override
    public void onStepImageSaved(SpikeImageDescriptor imageDescriptor) {
        Log.d(TAG, "onStepImageSaved: imageDescriptor: " + imageDescriptor);
        // The flag is the inverse of align-only mode, so setAlignOnly must be called before the
        // image is saved to affect this request.
        bus.post(new PartnerSaveCaptureForMeasureRequest(captureBuilder, !mAlignOnly));
    }

    public void onEventMainThread(PartnerSaveCaptureForMeasureSuccessResponse response) {
        CaptureStrategyListener listener = captureStrategyListener.get();
        if(listener != null) {
            listener.onCaptureSaved(response.getCapture());
        }
    }
}
