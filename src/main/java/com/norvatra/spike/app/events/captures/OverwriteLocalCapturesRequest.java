/*
 * Bus request that writes capture entities into local storage, replacing what is there. Each
 * entity is converted to a SpikeCapture and paired with its folder name. The whole list goes to
 * LocalStorage.overwriteCaptures along with the overwriteFolders flag. The returned descriptor
 * list is wrapped in OverwriteLocalCapturesSuccessResponse, and an exception in
 * OverwriteLocalCapturesFailureResponse.
 */
package com.norvatra.spike.app.events.captures;

import android.util.Pair;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

import java.util.ArrayList;
import java.util.List;

public class OverwriteLocalCapturesRequest extends AbstractBusRequest<List<SpikeCaptureDescriptor>> {

    private List<SpikeCaptureEntity> captureEntities;
    /**
     * Passed unchanged to overwriteCaptures; this class does not itself act on it.
     */
    private boolean overwriteFolders;

    public OverwriteLocalCapturesRequest(List<SpikeCaptureEntity> captureEntities, boolean overwriteFolders) {
        this.captureEntities = captureEntities;
        this.overwriteFolders = overwriteFolders;
    }

    @Override
    protected List<SpikeCaptureDescriptor> executeOrThrow(IEventBus bus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        // One pair per entity, in input order; an empty entity list sends an empty list to
        // storage.
        List<Pair<SpikeCapture, String>> captures = new ArrayList<>();

        for (SpikeCaptureEntity captureEntity : captureEntities) {
            // Setup request parameters
            captures.add(new Pair<SpikeCapture, String>(captureEntity.toSpikeCapture(), captureEntity.getFolderName()));
        }

        // All captures go to storage in a single call, and the descriptors it returns are the
        // request's result.
        return localStorage.overwriteCaptures(captures, overwriteFolders);
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(List<SpikeCaptureDescriptor> data) {
        return new OverwriteLocalCapturesSuccessResponse(data);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        return new OverwriteLocalCapturesFailureResponse(e);
    }
}
