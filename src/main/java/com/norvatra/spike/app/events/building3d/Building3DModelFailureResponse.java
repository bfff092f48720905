/*
 * Bus failure response for a 3D model build, holding the Exception given to its constructor.
 */
package com.norvatra.spike.app.events.building3d;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class Building3DModelFailureResponse extends AbstractFailureBusResponse<Exception> {

    public Building3DModelFailureResponse(Exception exception) {
        super(exception);
    }
}
