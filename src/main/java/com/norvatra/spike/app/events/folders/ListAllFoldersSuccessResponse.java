/*
 * Success response carrying the folder list. The field is final, but the list is stored and
 * returned by reference, so a caller that changes it changes what the response holds.
 */
package com.norvatra.spike.app.events.folders;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.FolderDescriptor;

import java.util.List;

public class ListAllFoldersSuccessResponse implements AbstractSuccessBusResponse {
    private final List<FolderDescriptor> folderDescriptors;

    public ListAllFoldersSuccessResponse(List<FolderDescriptor> result) {
        folderDescriptors = result;
    }

    public List<FolderDescriptor> getFolderDescriptors() {
        return folderDescriptors;
    }
}
