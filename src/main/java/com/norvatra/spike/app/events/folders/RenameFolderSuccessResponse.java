package com.norvatra.spike.app.events.folders;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.FolderDescriptor;

/**
 * Success reply for a rename, holding the descriptor local storage returned.
 */
public class RenameFolderSuccessResponse implements AbstractSuccessBusResponse {
    private FolderDescriptor folderDescriptor;

    public RenameFolderSuccessResponse(FolderDescriptor result) {
        folderDescriptor = result;
    }

    public FolderDescriptor getFolderDescriptor() {
        return folderDescriptor;
    }
}
