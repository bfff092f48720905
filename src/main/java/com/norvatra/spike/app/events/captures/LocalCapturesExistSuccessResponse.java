/*
 * Success response for the local existence check. It keeps the (entity, flag) pairs and, while
 * being built, works out whether any flag is true. getFolderConflict reports that precomputed
 * result. getExistingCaptureEntities strips the flags.
 */
package com.norvatra.spike.app.events.captures;

import android.util.Pair;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;

import java.util.ArrayList;
import java.util.List;

public class LocalCapturesExistSuccessResponse implements AbstractSuccessBusResponse {

    private List<Pair<SpikeCaptureEntity, Boolean>> existingCaptures;
    /**
     * Set once during construction and never changed after; it stays false unless some pair's flag
     * is true.
     */
    private boolean folderConflict;

    public LocalCapturesExistSuccessResponse(List<Pair<SpikeCaptureEntity, Boolean>> existingCaptures) {
        this.existingCaptures = existingCaptures;
        setFolderConflictIfAnyConflictsExist();
    }

    /**
     * Stops at the first true flag; an empty list leaves the result false. Each flag is unboxed,
     * so a null Boolean throws NullPointerException.
     */
    private void setFolderConflictIfAnyConflictsExist() {
        for (Pair<SpikeCaptureEntity, Boolean> capture : this.existingCaptures) {
            if (capture.second) {
                folderConflict = true;
                break;
            }
        }
    }

    public boolean getFolderConflict() {
        return folderConflict;
    }

    /**
     * Returns the entities of every pair whatever their flag, in list order, as a new list on each
     * call.
     */
    public List<SpikeCaptureEntity> getExistingCaptureEntities() {
        List<SpikeCaptureEntity> result = new ArrayList<>();
        for (Pair<SpikeCaptureEntity, Boolean> entry : this.existingCaptures) {
            result.add(entry.first);
        }
        return result;
    }
}
