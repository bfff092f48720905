/*
 * Request that deletes one folder through LocalStorage. The folder is fixed at construction, and
 * executeOrThrow passes it to deleteFolder and returns the FolderDescriptor that call yields.
 * createSuccessResponse wraps such a descriptor in DeleteFolderSuccessResponse, and
 * createFailureResponse wraps an exception in DeleteFolderFailureResponse. Of the three storage
 * and bus arguments, only localStorage is read.
 */
package com.norvatra.spike.app.events.folders;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

public class DeleteFolderRequest extends AbstractBusRequest<FolderDescriptor> {

    /**
     * Stored by reference and not checked for null here; whatever was passed in reaches
     * deleteFolder as is.
     */
    private FolderDescriptor folder;

    public DeleteFolderRequest(FolderDescriptor folderDescriptor) {
        this.folder = folderDescriptor;
    }

    @Override
    protected FolderDescriptor executeOrThrow(IEventBus eventBus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        return localStorage.deleteFolder(folder);
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(FolderDescriptor result) {
        return new DeleteFolderSuccessResponse(result);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception throwable) {
        return new DeleteFolderFailureResponse(throwable);
    }
}
