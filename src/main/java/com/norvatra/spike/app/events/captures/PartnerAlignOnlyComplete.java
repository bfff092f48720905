/*
 * Plain event object holding one capture descriptor, returned by getCapture. Unlike the bus
 * responses, it implements no response interface.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

public class PartnerAlignOnlyComplete {

    private SpikeCaptureDescriptor mCaptureDescriptor;

    public PartnerAlignOnlyComplete(SpikeCaptureDescriptor captureDescriptor) {
        mCaptureDescriptor = captureDescriptor;
    }

    public SpikeCaptureDescriptor getCapture() {
        return mCaptureDescriptor;
    }
}
