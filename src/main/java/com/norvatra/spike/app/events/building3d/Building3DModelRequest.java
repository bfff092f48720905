/*
 * Bus request that builds a 3D model from a chosen list of capture descriptors. executeOrThrow
 * yields a String, the same type createSuccessResponse takes and stores as the file to share.
 * createFailureResponse wraps an Exception in Building3DModelFailureResponse. The build uses only
 * the Context and descriptor list held by the request; the bus and both storages passed to
 * executeOrThrow go unused.
 */
package com.norvatra.spike.app.events.building3d;

import android.content.Context;

import com.norvatra.spike.app.building3d.Building3D;
import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

import java.util.List;

public class Building3DModelRequest extends AbstractBusRequest<String> {

    final Context mContext;
    final List<SpikeCaptureDescriptor> mSelectedCaptureDescriptors;

    public Building3DModelRequest(Context context, List<SpikeCaptureDescriptor> selectedCaptureDescriptors) {
        mContext = context;
        mSelectedCaptureDescriptors = selectedCaptureDescriptors;
    }

    @Override
    protected String executeOrThrow(IEventBus bus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        return new Building3D(mContext).build(mSelectedCaptureDescriptors);
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(String data) {
        return new Building3DModelSuccessResponse(data);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        return new Building3DModelFailureResponse(e);
    }
}
