/*
 * Request that moves selected captures into a folder through LocalStorage. The target folder and
 * the capture list are fixed at construction, and executeOrThrow passes both to moveToFolder,
 * returning the FolderDescriptor it yields. createSuccessResponse wraps that descriptor in
 * MoveToFolderSuccessResponse, and createFailureResponse wraps an exception in
 * MoveToFolderFailureResponse.
 */
package com.norvatra.spike.app.events.folders;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

import java.util.List;

public class MoveToFolderRequest extends AbstractBusRequest<FolderDescriptor> {

    private FolderDescriptor mfolderDescriptor;
    /**
     * Held by reference, not copied, so changes the caller makes to the list before execution
     * reach moveToFolder.
     */
    private List<SpikeCaptureDescriptor> mSelectedCaptures;

    public MoveToFolderRequest(FolderDescriptor mfolderDescriptor, List<SpikeCaptureDescriptor> selectedCaptures) {
        this.mfolderDescriptor = mfolderDescriptor;
        this.mSelectedCaptures = selectedCaptures;
    }

    @Override
    protected FolderDescriptor executeOrThrow(IEventBus eventBus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        return localStorage.moveToFolder(mfolderDescriptor, mSelectedCaptures);
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(FolderDescriptor result) {
        return new MoveToFolderSuccessResponse(result);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception throwable) {
        return new MoveToFolderFailureResponse(throwable);
    }
}
