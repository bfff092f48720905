/*
 * Wraps a failed folder operation in one of four error kinds, each tied to an Android string
 * resource, so callers can read the kind with getError or the message resource id with
 * getErrorMessageId.
 */
package com.norvatra.spike.app.models.database.exceptions;

import com.norvatra.spike.app.R;

/**
 * Thrown when a folder operation fails.
 */
public class FolderOperationException extends Exception{

    public enum FolderOperationError {
        UNKNOWN(R.string.error_folder_operation_unknown),
        FOLDER_NAME_BLANK(R.string.error_folder_operation_name_blank),
        FOLDER_NAME_EXISTS(R.string.error_folder_operation_name_exists),
        FOLDER_NOT_FOUND(R.string.error_folder_operation_not_found);

        public final int resId;

        FolderOperationError(int resId) {
            this.resId = resId;
        }
    }

    private final FolderOperationError result;

    public FolderOperationException(FolderOperationError result) {
        this.result = result;
    }

    public FolderOperationError getError() {
        return result;
    }

    /**
     * Reads the id from the stored enum value, so an exception built with a null error throws
     * here.
     */
    public int getErrorMessageId() {
        return result.resId;
    }
}
