/*
 * Listens on the given event bus from construction onward and consumes subscription success
 * responses by removing their sticky copy, so later sticky registrations do not receive them
 * again.
 */
package com.norvatra.spike.app.home;

import android.app.Activity;
import android.util.Log;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.events.cloud.UpdateSubscriptionSuccessResponse;

public class SubscriptionEventHandler {
    private static final String TAG = SubscriptionEventHandler.class.getSimpleName();

    private Activity mHomeActivity;
    private IEventBus mEventBus;

    public SubscriptionEventHandler(Activity homeActivity, IEventBus eventBus){
        mHomeActivity = homeActivity;
        mEventBus = eventBus;
        mEventBus.register(this);
    }

    /**
     * Only logs the response and clears its sticky copy; nothing is read from the response.
     */
    public void onEventBackgroundThread(UpdateSubscriptionSuccessResponse updateSubscriptionSuccessResponse) {
        Log.d(TAG, "UpdateSubscriptionSuccessResponse event received");

        mEventBus.removeStickyEvent(updateSubscriptionSuccessResponse.getClass());
    }

}
