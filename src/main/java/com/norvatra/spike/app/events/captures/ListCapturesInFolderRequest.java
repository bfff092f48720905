/*
 * Bus request that lists the local captures belonging to one folder. The FolderDescriptor given at
 * construction is passed to LocalStorage.allCaptures. createSuccessResponse wraps the returned
 * list in ListCapturesInFolderSuccessResponse, and createFailureResponse wraps an exception in
 * ListCapturesInFolderFailureResponse. The bus and remote storage go unused.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

import java.util.List;

public class ListCapturesInFolderRequest extends AbstractBusRequest<List<SpikeCaptureDescriptor>> {

    /**
     * Final and set only in the constructor, so every execution of this request queries the same
     * folder; getFolderDescriptor exposes it.
     */
    private final FolderDescriptor folderDescriptor;

    public ListCapturesInFolderRequest(FolderDescriptor folderDescriptor){
        this.folderDescriptor = folderDescriptor;
    }

    @Override
    protected List<SpikeCaptureDescriptor> executeOrThrow(IEventBus bus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        // Uses the one-argument allCaptures overload; the folder is handed over without a null
        // check.
        return localStorage.allCaptures(folderDescriptor);
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(List<SpikeCaptureDescriptor> data) {
        return new ListCapturesInFolderSuccessResponse(data);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        return new ListCapturesInFolderFailureResponse(e);
    }

    public FolderDescriptor getFolderDescriptor() {
        return folderDescriptor;
    }
}
