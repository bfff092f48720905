/*
 * Bus request that sends a locale to remote storage through updateLocaleInUse and returns no
 * result value.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

import java.util.Locale;

/**
 * Updates the locale in use on the remote storage
 */
public class CloudLocaleUpdateRequest extends AbstractBusRequest<Void> {
    private final Locale locale;

    public CloudLocaleUpdateRequest(Locale locale) {
        this.locale = locale;
    }

    @Override
    protected Void executeOrThrow(IEventBus eventBus, LocalStorage localStorage,
                                  RemoteStorage remoteStorage) throws Exception {
        remoteStorage.updateLocaleInUse(locale);
        // Returns null because the request's result type is Void.
        return null;
    }

    /**
     * Returns null here and in createSuccessResponse, so this request builds no response object of
     * its own for either outcome.
     */
    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception ex) {
        return null;
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(Void result) {
        return null;
    }
}
