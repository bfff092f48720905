/*
 * Failure response wrapping the exception raised while downloading or locally saving a cloud
 * capture.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class DownloadCaptureEntityFailureResponse extends AbstractFailureBusResponse {
    public DownloadCaptureEntityFailureResponse(Exception ex) {
        super(ex);
    }
}
