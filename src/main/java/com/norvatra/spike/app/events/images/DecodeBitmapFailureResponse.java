/*
 * Failure event for a bitmap decode. It carries the exception and the caller's integer identifier,
 * so a listener can match the failure to its request.
 */
package com.norvatra.spike.app.events.images;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class DecodeBitmapFailureResponse extends AbstractFailureBusResponse<Exception> {

    private int identifier;

    public DecodeBitmapFailureResponse(Exception exception, int identifier) {
        super(exception);
        this.identifier = identifier;
    }

    public int getIdentifier() {
        return identifier;
    }
}
