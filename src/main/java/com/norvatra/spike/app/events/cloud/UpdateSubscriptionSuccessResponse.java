/*
 * Carries the subscription found by the update request, which may be null when neither the cloud
 * nor local storage has one.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.Subscription;

public class UpdateSubscriptionSuccessResponse implements AbstractSuccessBusResponse {

	private Subscription subscription;
	
	public UpdateSubscriptionSuccessResponse (Subscription subscription){
		this.subscription = subscription;
	}
	
	public Subscription getSubscription(){
		return subscription;
	}
	
}
