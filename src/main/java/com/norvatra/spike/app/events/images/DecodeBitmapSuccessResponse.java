/*
 * Success event holding the decoded, transformed bitmap and the identifier given to the request
 * that produced it, so listeners can match it to their request.
 */
package com.norvatra.spike.app.events.images;

import android.graphics.Bitmap;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;

public class DecodeBitmapSuccessResponse implements AbstractSuccessBusResponse {

    private Bitmap result;
    private int identifier;

    public DecodeBitmapSuccessResponse(Bitmap result, int identifier) {
        this.result = result;
        this.identifier = identifier;
    }

    public Bitmap getResult() {
        return result;
    }

    public int getIdentifier() {
        return identifier;
    }
}
