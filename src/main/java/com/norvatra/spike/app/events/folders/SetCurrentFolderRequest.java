/*
 * Request that makes a given folder the current one in LocalStorage. executeOrThrow returns the
 * Boolean from setCurrentFolder. Success responses are built from the request's own folder rather
 * than from that result. Failures are narrowed to FolderOperationException for
 * SetCurrentFolderFailureResponse.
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

public class SetCurrentFolderRequest extends AbstractBusRequest<Boolean> {

    private final FolderDescriptor folderDescriptor;

    public SetCurrentFolderRequest(FolderDescriptor folderDescriptor) {
        this.folderDescriptor = folderDescriptor;
    }

    @Override
    protected Boolean executeOrThrow(IEventBus eventBus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        return localStorage.setCurrentFolder(folderDescriptor);
    }

    /**
     * The Boolean argument is not read; the folder passed to the constructor is wrapped instead.
     * Success therefore carries the requested folder whether setCurrentFolder returned true or
     * false.
     */
    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(Boolean aBoolean) {
        return new SetCurrentFolderSuccessResponse(folderDescriptor);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception throwable) {
        // A FolderOperationException is kept as is. Any other exception, or null, is replaced by
        // one coded UNKNOWN, so the original cause is lost.
        if (!(throwable instanceof FolderOperationException)) {
            throwable = new FolderOperationException(FolderOperationException.FolderOperationError.UNKNOWN);
        }
        return new SetCurrentFolderFailureResponse((FolderOperationException) throwable);

    }

    /**
     * Exposes the requested folder, the same one later wrapped in the success response.
     */
    public FolderDescriptor getFolderDescriptor() {
        return folderDescriptor;
    }
}
