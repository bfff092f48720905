/*
 * Request that renames a folder through LocalStorage. The folder and the new name are fixed at
 * construction, and executeOrThrow passes both to renameFolder. createSuccessResponse wraps the
 * returned descriptor. Failures are narrowed to FolderOperationException before being wrapped,
 * because RenameFolderFailureResponse accepts only that type.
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

public class RenameFolderRequest extends AbstractBusRequest<FolderDescriptor> {

    private FolderDescriptor folderDescriptor;
    private String name;

    public RenameFolderRequest(FolderDescriptor folderDescriptor, String name) {
        this.folderDescriptor = folderDescriptor;
        this.name = name;
    }

    @Override
    protected FolderDescriptor executeOrThrow(IEventBus eventBus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        return localStorage.renameFolder(folderDescriptor, name);
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(FolderDescriptor result) {
        return new RenameFolderSuccessResponse(result);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception throwable) {
        // Any other exception is replaced by a FolderOperationException coded UNKNOWN, and the
        // original is dropped; null is replaced too, since instanceof is false for null. For
        // example, an IOException becomes UNKNOWN, while a FolderOperationException from
        // renameFolder keeps its own code.
        if (!(throwable instanceof FolderOperationException)) {
            throwable = new FolderOperationException(FolderOperationException.FolderOperationError.UNKNOWN);
        }
        return new RenameFolderFailureResponse((FolderOperationException) throwable);
    }
}
