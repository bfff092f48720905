/*
 * Success response holding the remote capture entities found for the requested descriptors. It
 * also holds a flag that is set when at least one of them has a different folder name than its
 * local descriptor.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;

import java.util.List;

public class CloudCapturesExistSuccessResponse implements AbstractSuccessBusResponse {
    private List<SpikeCaptureEntity> existingCaptureEntities;
    private boolean folderConflictExists;

    public CloudCapturesExistSuccessResponse(
            List<SpikeCaptureEntity> existingCaptureEntities, boolean folderConflictExists) {
        this.existingCaptureEntities = existingCaptureEntities;
        this.folderConflictExists = folderConflictExists;
    }

    public List<SpikeCaptureEntity> getExistingCaptureEntities() {
        return existingCaptureEntities;
    }

    /**
     * Also false when no existing entities were found.
     */
    public boolean getFolderConflict() { return this.folderConflictExists; }
}
