/*
 * Bus request without parameters that lists every capture from LocalStorage.allCaptures.
 * createSuccessResponse wraps that list in ListAllCapturesSuccessResponse, and
 * createFailureResponse wraps an exception in ListAllCapturesFailureResponse. The bus and remote
 * storage go unused.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

import java.util.List;

public class ListAllCapturesRequest extends AbstractBusRequest<List<SpikeCaptureDescriptor>> {

    @Override
    protected List<SpikeCaptureDescriptor> executeOrThrow(IEventBus bus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        // Uses the allCaptures overload without arguments, unlike the folder request, which passes
        // a FolderDescriptor.
        return localStorage.allCaptures();
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(List<SpikeCaptureDescriptor> data) {
        return new ListAllCapturesSuccessResponse(data);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        return new ListAllCapturesFailureResponse(e);
    }
}
