/*
 * Failure response for creating a folder. Its constructor accepts only a FolderOperationException,
 * so the error it reports is always of that type.
 */
package com.norvatra.spike.app.events.folders;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.models.database.exceptions.FolderOperationException;

public class SaveNewFolderFailureResponse extends AbstractFailureBusResponse<FolderOperationException> {
    public SaveNewFolderFailureResponse(FolderOperationException throwable) {
        super(throwable);
    }
}
