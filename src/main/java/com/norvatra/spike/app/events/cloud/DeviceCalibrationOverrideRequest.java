/*
 * Bus request whose executeOrThrow returns a newly constructed DeviceCalibration without reading
 * local or remote storage. The success path wraps that calibration in a
 * DeviceCalibrationOverrideSuccessResponse. The failure path builds no response object.
 */
package com.norvatra.spike.app.events.cloud;

import android.content.Context;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.DeviceCalibration;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

public class DeviceCalibrationOverrideRequest extends AbstractBusRequest<DeviceCalibration> {
    private Context context;
    private final String deviceIdentifier;

    /**
     * Keeps the Android Context and device identifier as given.
     */
    public DeviceCalibrationOverrideRequest(Context context, String deviceIdentifier) {
        this.context = context;
        this.deviceIdentifier = deviceIdentifier;
    }

    @Override
    protected DeviceCalibration executeOrThrow(IEventBus eventBus,
                                               LocalStorage localStorage,
                                               RemoteStorage remoteStorage) throws Exception {
        // Always returns a default calibration
        return new DeviceCalibration();
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(DeviceCalibration deviceCalibration) {
        // Wraps whatever calibration executeOrThrow produced.
        return new DeviceCalibrationOverrideSuccessResponse(deviceCalibration);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception ex) {
        // Null means no failure response object is built for this request.
        return null;
    }

}
