/*
 * Request that lists the folders known to LocalStorage and needs no input. executeOrThrow returns
 * the list from allFolders. createSuccessResponse wraps that list in
 * ListAllFoldersSuccessResponse, and createFailureResponse wraps an exception in
 * ListAllFoldersFailureResponse.
 */
package com.norvatra.spike.app.events.folders;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

import java.util.List;

public class ListAllFoldersRequest extends AbstractBusRequest<List<FolderDescriptor>> {

    @Override
    protected List<FolderDescriptor> executeOrThrow(IEventBus eventBus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        return localStorage.allFolders();
    }

    /**
     * The list reference is passed on without copying, so any later change to the list shows
     * through the response.
     */
    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(List<FolderDescriptor> result) {
        return new ListAllFoldersSuccessResponse(result);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception throwable) {
        return new ListAllFoldersFailureResponse(throwable);
    }
}
