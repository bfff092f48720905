/*
 * Loads the active subscription, asking the cloud at most every 12 hours and otherwise returning
 * the locally stored one. On a refresh it flags whether the status differs from the local copy. A
 * missing cloud subscription becomes an expired trial when the local copy shows a trial was
 * activated. The outcome is then stored locally. A ParseException during the refresh falls back to
 * the local subscription. Responses are posted sticky.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.Subscription;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;
import com.parse.ParseException;

public class UpdateSubscriptionRequest extends AbstractBusRequest<Subscription>{

    private static final String TAG = UpdateSubscriptionRequest.class.getSimpleName();
	/**
	 * Equals 43,200,000 ms.
	 */
	private static final long SUBSCRIPTION_UPDATE_PERIOD_MILLIS = 12 * 60 * 60 * 1000; //12 hours

    public UpdateSubscriptionRequest () {
		//nothing special here
	}

	@Override
	protected Subscription executeOrThrow(IEventBus eventBus,
			LocalStorage localStorage, RemoteStorage remoteStorage)
			throws Exception {
		// Example: last update at 10:00 and now 23:00 gives 13 hours, above the period, so the
		// cloud is queried; at 15:00 only 5 hours have passed and the local copy is returned.
		long timeSinceLastUpdate = System.currentTimeMillis() - localStorage.getSubscriptionLastUpdateTimestamp();

        Subscription subscription;

        if (timeSinceLastUpdate >= SUBSCRIPTION_UPDATE_PERIOD_MILLIS || (timeSinceLastUpdate < 0)) {
			// subscription needs to be updated from the cloud;
			try {
				subscription = remoteStorage.getActiveSubscription();
                Subscription local = localStorage.getSubscription();
                if (subscription != null) {
                    // A missing local subscription or status counts as a change, so the first
                    // fetched subscription is always marked changed.
                    subscription.setStatusChanged((local == null) || (local.getStatus() == null) || (!local.getStatus().equals(subscription.getStatus())));
                } else { //subscription is null
                    if (local != null && local.trialWasActivated()) {
                        //cloud subscription absent but local subscription show that trial was activated previously!
                        subscription = Subscription.createTrialExpiredSubscription(local);
                    }
                }
				// Stores the cloud result, including null when the cloud has none and no trial was
				// activated locally.
				localStorage.updateSubscription(subscription);
			} catch (ParseException e) {
				// Cloud errors keep the previous local value instead of failing the request.
				subscription = localStorage.getSubscription();
			}
		} else {
			// we already have it here
			subscription = localStorage.getSubscription();
		}

		return subscription;
	}

	@Override
	protected AbstractSuccessBusResponse createSuccessResponse(
			Subscription resultData) {
		return new UpdateSubscriptionSuccessResponse (resultData);
	}

	@Override
	protected AbstractFailureBusResponse createFailureResponse(
			Exception exception) {
		return new UpdateSubscriptionFailureResponse (exception);
	}
	
	@Override
	protected void postResponse(IEventBus eventBus, Object object) {
		eventBus.postSticky(object);
	}
	
}
