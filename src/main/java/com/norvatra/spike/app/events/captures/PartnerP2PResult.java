/*
 * Success response that carries a PointToPointResult together with a spike id and three image ids,
 * each returned by its own getter exactly as given. It is built directly from these five values
 * rather than from a single request result.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.PointToPointResult;

public class PartnerP2PResult implements AbstractSuccessBusResponse {

    private PointToPointResult result;
    private String spikeId;
    private String imageId1;
    private String imageId2;
    private String imageId1Plus2;

    /**
     * The spike id and all three image ids are Strings, so swapped arguments still compile. The
     * order is result, spikeId, imageId1, imageId2, imageId1Plus2, and nothing is checked for
     * null.
     */
    public PartnerP2PResult(PointToPointResult result,
                            String spikeId,
                            String imageId1,
                            String imageId2,
                            String imageId1Plus2){
        this.result = result;
        this.spikeId = spikeId;
        this.imageId1 = imageId1;
        this.imageId2 = imageId2;
        this.imageId1Plus2 = imageId1Plus2;
    }

    public PointToPointResult getResult() {
        return result;
    }

    public String getImageId1() {
        return imageId1;
    }

    public String getImageId2() {
        return imageId2;
    }

    public String getImageId1Plus2() {
        return imageId1Plus2;
    }

    public String getSpikeId() {
        return spikeId;
    }
}
