/*
 * Marker success event with no data, created for a completed DeleteImagesRequest.
 */
package com.norvatra.spike.app.events.images;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;

public class DeleteImagesSuccessResponse implements AbstractSuccessBusResponse {
}
