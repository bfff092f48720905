/*
 * Bus request that removes one capture entity from remote storage through deleteCapture and
 * reports only success or failure.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

/**
 * Request to delete a capture from cloud storage
 */
public class DeleteCaptureRequest extends AbstractBusRequest<Void> {
    /**
     * Holds the entity reference exactly as it was passed to the constructor.
     */
    private final SpikeCaptureEntity captureEntity;

    public DeleteCaptureRequest(SpikeCaptureEntity captureEntity) {
        this.captureEntity = captureEntity;
    }

    @Override
    protected Void executeOrThrow(IEventBus eventBus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        // Unlike the login and signup requests, this runs no connectivity check first. Any error
        // comes from deleteCapture itself.
        remoteStorage.deleteCapture(captureEntity);
        return null;
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(Void result) {
        // Carries no data, since the result type is Void.
        return new DeleteCaptureSuccessResponse();
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception exception) {
        return new DeleteCaptureFailureResponse(exception);
    }
}
