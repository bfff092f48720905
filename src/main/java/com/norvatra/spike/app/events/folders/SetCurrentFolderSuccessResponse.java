/*
 * Success response carrying the folder that was requested as current; the descriptor is stored as
 * given and returned unchanged by getFolderDescriptor.
 */
package com.norvatra.spike.app.events.folders;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.FolderDescriptor;

public class SetCurrentFolderSuccessResponse implements AbstractSuccessBusResponse {

    private FolderDescriptor folderDescriptor;

    public SetCurrentFolderSuccessResponse(FolderDescriptor folderDescriptor) {
        this.folderDescriptor = folderDescriptor;
    }

    public FolderDescriptor getFolderDescriptor() {
        return folderDescriptor;
    }
}
