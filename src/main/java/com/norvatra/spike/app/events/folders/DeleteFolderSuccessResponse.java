/*
 * Success response for folder deletion; the constructor stores the FolderDescriptor it is given,
 * which DeleteFolderRequest takes from deleteFolder's result.
 */
package com.norvatra.spike.app.events.folders;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.FolderDescriptor;

public class DeleteFolderSuccessResponse implements AbstractSuccessBusResponse {
    private FolderDescriptor folder;

    public DeleteFolderSuccessResponse(FolderDescriptor result) {
        folder = result;
    }
}
