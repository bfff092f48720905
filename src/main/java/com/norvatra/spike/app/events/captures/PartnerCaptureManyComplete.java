/*
 * Plain event object holding a list of capture descriptors; getCaptures returns the same list
 * reference it was given.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

import java.util.List;

public class PartnerCaptureManyComplete {

    private List<SpikeCaptureDescriptor> mCaptures;

    public PartnerCaptureManyComplete(List<SpikeCaptureDescriptor> captures) {
        mCaptures = captures;
    }

    public List<SpikeCaptureDescriptor> getCaptures() {
        return mCaptures;
    }
}
