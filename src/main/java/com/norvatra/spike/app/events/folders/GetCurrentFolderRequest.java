/*
 * Request that reads the current folder from LocalStorage and needs no input. executeOrThrow
 * returns whatever getCurrentFolder gives. createSuccessResponse wraps that FolderDescriptor in
 * GetCurrentFolderSuccessResponse, and createFailureResponse wraps an exception in
 * GetCurrentFolderFailureResponse. Only the localStorage argument is consulted.
 */
package com.norvatra.spike.app.events.folders;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

public class GetCurrentFolderRequest extends AbstractBusRequest<FolderDescriptor> {

    @Override
    protected FolderDescriptor executeOrThrow(IEventBus eventBus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        return localStorage.getCurrentFolder();
    }

    /**
     * Passes the descriptor through unchanged, null included.
     */
    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(FolderDescriptor result) {
        return new GetCurrentFolderSuccessResponse(result);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception throwable) {
        return new GetCurrentFolderFailureResponse(throwable);
    }
}
