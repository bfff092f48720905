/*
 * Success response carrying the FolderDescriptor returned by a move; it is kept in a final field
 * and returned unchanged by getFolderDescriptor.
 */
package com.norvatra.spike.app.events.folders;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.FolderDescriptor;

public class MoveToFolderSuccessResponse implements AbstractSuccessBusResponse {
    private final FolderDescriptor folderDescriptor;

    public MoveToFolderSuccessResponse(FolderDescriptor result) {
        folderDescriptor = result;
    }

    public FolderDescriptor getFolderDescriptor() {
        return folderDescriptor;
    }
}
