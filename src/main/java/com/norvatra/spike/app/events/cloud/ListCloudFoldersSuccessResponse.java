/*
 * Success response carrying the folder descriptors converted from the remote folder query, in the
 * order the query returned them. The list may be empty.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.FolderDescriptor;

import java.util.List;

public class ListCloudFoldersSuccessResponse implements AbstractSuccessBusResponse {
    private List<FolderDescriptor> folderDescriptors;

    public ListCloudFoldersSuccessResponse(List<FolderDescriptor> folderDescriptors) {
        this.folderDescriptors = folderDescriptors;
    }

    public List<FolderDescriptor> getFolderDescriptors() {
        return folderDescriptors;
    }
}
