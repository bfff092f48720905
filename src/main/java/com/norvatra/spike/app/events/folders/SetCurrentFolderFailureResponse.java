/*
 * Failure response for changing the current folder. Its constructor accepts only a
 * FolderOperationException, so the error it reports is always of that type.
 */
package com.norvatra.spike.app.events.folders;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.models.database.exceptions.FolderOperationException;

public class SetCurrentFolderFailureResponse extends AbstractFailureBusResponse<FolderOperationException> {
    public SetCurrentFolderFailureResponse(FolderOperationException throwable) {
        super(throwable);
    }
}
