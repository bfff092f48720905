/*
 * Partner strategy that saves a capture each time a step image is saved. It accumulates the saved
 * descriptors across steps until clearCaptures is called.
 */
package com.norvatra.spike.app.captures.strategy;

import android.util.Log;

import com.norvatra.spike.app.events.captures.PartnerSaveCaptureManyRequest;
import com.norvatra.spike.app.events.captures.PartnerSaveCaptureManySuccessResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeImageDescriptor;

import java.util.ArrayList;
import java.util.List;

public class PartnerCaptureManyStrategy extends PhotoMeasureCaptureStrategy {
    private List<SpikeCaptureDescriptor> mCaptures;

    public PartnerCaptureManyStrategy() {
        mCaptures = new ArrayList<>();
    }

    public List<SpikeCaptureDescriptor> getCaptures() {
        // Returns the live list, so callers see later additions and clears.
        return mCaptures;
    }

    public void clearCaptures() {
        mCaptures.clear();
    }

    @Override
    public void onStepImageSaved(SpikeImageDescriptor imageDescriptor) {
        bus.post(new PartnerSaveCaptureManyRequest(captureBuilder));
    }

    public void onEventMainThread(PartnerSaveCaptureManySuccessResponse response) {
        CaptureStrategyListener listener = captureStrategyListener.get();
        Log.d(TAG, "Received result for partner capture many");
        // When the listener is gone, the response is dropped and the capture is not recorded in
        // mCaptures either.
        if(listener != null) {
            SpikeCaptureDescriptor capture = response.getCapture();
            listener.onCaptureSaved(capture);
            mCaptures.add(capture);
        }
    }
}
