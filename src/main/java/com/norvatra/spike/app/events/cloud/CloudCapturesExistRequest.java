/*
 * Bus request that finds which of the given capture descriptors already have a matching capture
 * entity in remote storage. It also reports whether any match sits under a different folder name
 * than its local descriptor. executeOrThrow maps capture IDs to descriptors, queries remote
 * storage with those IDs, then scans the returned entities. createSuccessResponse copies both
 * findings into a CloudCapturesExistSuccessResponse, and createFailureResponse wraps any exception
 * in a CloudCapturesExistFailureResponse.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

import java.util.List;
import java.util.Map;

public class CloudCapturesExistRequest
        extends AbstractBusRequest<CloudCapturesExistRequest.CloudCapturesExistResult> {
    private List<SpikeCaptureDescriptor> captureDescriptors;

    public CloudCapturesExistRequest(List<SpikeCaptureDescriptor> captureDescriptors) {
        this.captureDescriptors = captureDescriptors;
    }

    @Override
    protected CloudCapturesExistResult executeOrThrow(IEventBus eventBus, LocalStorage localStorage, RemoteStorage remoteStorage)
            throws Exception {
        // Keyed by capture UUID so that each returned entity can be matched back to the descriptor
        // it was requested for.
        Map<String, SpikeCaptureDescriptor> captureIdToDescriptorMap =
                SpikeCaptureDescriptor.uuidMap(captureDescriptors);
        // Only the map's keys are sent, so two descriptors with the same ID lead to a single
        // lookup.
        List<SpikeCaptureEntity> existingEntities =
                remoteStorage.getCaptures(captureIdToDescriptorMap.keySet());
        CloudCapturesExistResult existResult = new CloudCapturesExistResult();
        existResult.existingEntities = existingEntities;
        // Stops at the first mismatch: a remote folder "A" against a local folder "B" sets the
        // flag and skips the remaining entities. An empty result leaves the flag false.
        for (SpikeCaptureEntity captureEntity : existingEntities) {
            SpikeCaptureDescriptor captureDescriptor =
                    captureIdToDescriptorMap.get(captureEntity.getCaptureUUID());
            if (!captureEntity.getFolderName().equals(captureDescriptor.getFolderName())) {
                existResult.folderConflictExists = true;
                break;
            }
        }
        return existResult;
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(CloudCapturesExistResult captureData) {
        return new CloudCapturesExistSuccessResponse(captureData.existingEntities,
                captureData.folderConflictExists);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception ex) {
        return new CloudCapturesExistFailureResponse(ex);
    }

    /**
     * Carries both findings from executeOrThrow to createSuccessResponse. folderConflictExists
     * starts as false and is set only by the scan above.
     */
    static class CloudCapturesExistResult {
        List<SpikeCaptureEntity> existingEntities;
        boolean folderConflictExists;
    }
}
