/*
 * Runs one unit of work against local and remote storage and turns its outcome into a response
 * posted on the bus. A caller invokes execute, which calls the subclass's executeOrThrow. It then
 * builds a success or failure response through the matching factory method, posts it, and finally
 * calls the afterSuccess or afterFailure hook. Cancellation is a flag checked only before the work
 * starts.
 */
package com.norvatra.spike.app.bus.events;

import android.util.Log;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

import java.util.Locale;

/**
 * Base class for a bus request that executes its work and posts
 * a success or failure response back to the bus.
 */

abstract public class AbstractBusRequest<T> {
    private static final String FLOW = "FLOW";

    /**
     * Set by cancel; once true, execute logs and returns without doing any work or posting any
     * response.
     */
    private boolean cancelled = false;

    public void execute(IEventBus bus, LocalStorage storage, RemoteStorage server) {
        if (cancelled) {
            Log.v(FLOW, String.format(Locale.US, "%s.execute()->cancelled", this.getClass().getSimpleName()));
            return;
        }
        try {
            Log.v(FLOW, String.format(Locale.US, "%s.execute()", this.getClass().getSimpleName()));
            // The catch below also covers building and posting the success response and
            // afterSuccess, so an exception in any of those produces a failure response as well.
            T data = executeOrThrow(bus, storage, server);
            Log.v(FLOW, String.format(Locale.US, "%s.execute()->success", this.getClass().getSimpleName()));
            AbstractSuccessBusResponse response = createSuccessResponse(data);
            // A null response means nothing is posted, but the after-hook still runs.
            if (response != null) {
                postResponse(bus, response);
            }
            afterSuccess(bus, data);
        } catch (Exception e) {
            Log.v(FLOW, String.format(Locale.US, "%s.execute()->failure", this.getClass().getSimpleName()));
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            AbstractFailureBusResponse<?> response = createFailureResponse(e);
            if (response != null) {
                postResponse(bus, response);
            }
            afterFailure(bus, e);
        }
    }

    public void cancel() {
        cancelled = true;
    }

    protected void postResponse(IEventBus bus, Object response) {
        bus.post(response);
    }

    abstract protected T executeOrThrow(IEventBus bus, LocalStorage storage, RemoteStorage server) throws Exception;

    protected void afterSuccess(IEventBus bus, T responseData) {
    }

    protected void afterFailure(IEventBus bus, Exception exception) {
    }

    abstract protected AbstractSuccessBusResponse createSuccessResponse(T responseData);

    abstract protected AbstractFailureBusResponse<?> createFailureResponse(Exception exception);
}
