/*
 * Request that creates a folder with the given name through LocalStorage. executeOrThrow passes
 * the name to createFolder and returns the new FolderDescriptor, which createSuccessResponse
 * wraps. Failures are narrowed to FolderOperationException before being wrapped, because
 * SaveNewFolderFailureResponse accepts only that type.
 */
package com.norvatra.spike.app.events.folders;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.database.exceptions.FolderOperationException;
import com.norvatra.spike.app.models.remote.RemoteStorage;

public class SaveNewFolderRequest extends AbstractBusRequest<FolderDescriptor> {

    private String name;

    public SaveNewFolderRequest(String name) {
        this.name = name;
    }

    @Override
    protected FolderDescriptor executeOrThrow(IEventBus eventBus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        return localStorage.createFolder(name);
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(FolderDescriptor result) {
        return new SaveNewFolderSuccessResponse(result);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception throwable) {
        // A FolderOperationException from createFolder passes through with its own code. Anything
        // else, or null, becomes a new FolderOperationException coded UNKNOWN and the original is
        // discarded; for example, a RuntimeException yields UNKNOWN.
        if (!(throwable instanceof FolderOperationException)) {
            throwable = new FolderOperationException(FolderOperationException.FolderOperationError.UNKNOWN);
        }
        return new SaveNewFolderFailureResponse((FolderOperationException) throwable);
    }
}
