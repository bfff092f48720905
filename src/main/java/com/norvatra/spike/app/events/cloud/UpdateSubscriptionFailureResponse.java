/*
 * Failure event for the subscription update, wrapping its exception.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;

public class UpdateSubscriptionFailureResponse extends
		AbstractFailureBusResponse {

	public UpdateSubscriptionFailureResponse(Exception exception) {
		super(exception);
	}

}
