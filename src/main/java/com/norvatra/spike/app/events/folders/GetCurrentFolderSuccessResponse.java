/*
 * Success response carrying the current folder; the descriptor given at construction is stored as
 * is and handed back unchanged by getFolderDescriptor.
 */
package com.norvatra.spike.app.events.folders;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.FolderDescriptor;

public class GetCurrentFolderSuccessResponse implements AbstractSuccessBusResponse {
    private FolderDescriptor folderDescriptor;

    public GetCurrentFolderSuccessResponse(FolderDescriptor result) {
        folderDescriptor = result;
    }

    public FolderDescriptor getFolderDescriptor() {
        return folderDescriptor;
    }
}
