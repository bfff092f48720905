/*
 * Success response carrying the newly created folder; the descriptor given at construction is
 * stored as is and returned by getFolderDescriptor.
 */
package com.norvatra.spike.app.events.folders;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.FolderDescriptor;

public class SaveNewFolderSuccessResponse implements AbstractSuccessBusResponse {
    private FolderDescriptor folderDescriptor;

    public SaveNewFolderSuccessResponse(FolderDescriptor result) {
        folderDescriptor = result;
    }

    public FolderDescriptor getFolderDescriptor() {
        return folderDescriptor;
    }
}
