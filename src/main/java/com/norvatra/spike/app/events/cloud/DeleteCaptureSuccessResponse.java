/*
 * Empty marker response signalling that a capture deletion completed.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;

public class DeleteCaptureSuccessResponse implements AbstractSuccessBusResponse {
}
