/*
 * Wraps one SpikeCapture and turns its three area values into display strings through UnitHelper.
 */
package com.norvatra.spike.app.utils;

import com.norvatra.spike.app.models.SpikeCapture;

public class CaptureDisplayFormatter {
    private SpikeCapture capture;

    public CaptureDisplayFormatter(SpikeCapture capture) {
        this.capture = capture;
    }

    public String getMainArea() {
        return UnitHelper.getAreaForDisplay(capture.getMainArea());
    }

    public String getCutoutArea() {
        return UnitHelper.getAreaForDisplay(capture.getCutoutArea());
    }

    /**
     * Reads getMeasuredArea, not a sum of the other two getters.
     */
    public String getMainAreaWithCutouts() {
        return UnitHelper.getAreaForDisplay(capture.getMeasuredArea());
    }

}
