/*
 * Failure bus response that passes a single exception straight to its base class, for the
 * overwrite-cloud-captures operation.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class OverwriteCloudCapturesFailureResponse extends AbstractFailureBusResponse {
    public OverwriteCloudCapturesFailureResponse(Exception ex) {
        super(ex);
    }
}
