/*
 * Bus request without parameters that reads the descriptor LocalStorage.getLastCapture returns.
 * createSuccessResponse wraps it in GetLastCaptureSuccessResponse, and createFailureResponse wraps
 * an exception in GetLastCaptureFailureResponse. The bus and remote storage go unused.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

public class GetLastCaptureRequest extends AbstractBusRequest<SpikeCaptureDescriptor> {

    @Override
    protected SpikeCaptureDescriptor executeOrThrow(IEventBus bus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        // The descriptor is passed on as it comes back, without any check or change.
        return localStorage.getLastCapture();
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(SpikeCaptureDescriptor data) {
        return new GetLastCaptureSuccessResponse(data);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        return new GetLastCaptureFailureResponse(e);
    }
}
