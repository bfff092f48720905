/*
 * Bus request that deletes captures from local storage and reports only those deleted.
 * executeOrThrow asks LocalStorage to delete each descriptor in turn and keeps those for which the
 * call returns true. That list becomes the DeleteCapturesSuccessResponse data, and an exception
 * becomes a DeleteCapturesFailureResponse.
 */
package com.norvatra.spike.app.events.captures;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

import java.util.ArrayList;
import java.util.List;

public class DeleteCapturesRequest extends AbstractBusRequest<List<SpikeCaptureDescriptor>> {

    private List<SpikeCaptureDescriptor> captureDescriptors;

    /**
     * Puts the single descriptor in a new list, so executeOrThrow always walks a list.
     */
    public DeleteCapturesRequest(SpikeCaptureDescriptor capturesToDelete) {
        captureDescriptors = new ArrayList<>();
        captureDescriptors.add(capturesToDelete);
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up in this request.
     */
    public DeleteCapturesRequest(List<SpikeCaptureDescriptor> capturesToDelete) {
        captureDescriptors = capturesToDelete;
    }

    @Override
    protected List<SpikeCaptureDescriptor> executeOrThrow(IEventBus bus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        // A false from deleteCapture drops that descriptor. With input [a, b] where only b is
        // deleted, the result is [b]; an empty input gives an empty list.
        List<SpikeCaptureDescriptor> result = new ArrayList<>();
        for (SpikeCaptureDescriptor captureDescriptor : captureDescriptors) {
            boolean deleted = localStorage.deleteCapture(captureDescriptor);
            if (deleted) result.add(captureDescriptor);
        }
        return result;
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(List<SpikeCaptureDescriptor> data) {
        return new DeleteCapturesSuccessResponse(data);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        return new DeleteCapturesFailureResponse(e);
    }

    public List<SpikeCaptureDescriptor> getCaptureDescriptors() {
        return captureDescriptors;
    }
}
