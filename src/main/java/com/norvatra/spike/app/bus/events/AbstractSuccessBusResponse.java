package com.norvatra.spike.app.bus.events;

/**
 * Interface that indicates that a bus response is a success response for a bus request.
 * The interface has no method to implement.  This is used simply to indicate that the
 * response is not a failure response.
 */

public interface AbstractSuccessBusResponse {
}
