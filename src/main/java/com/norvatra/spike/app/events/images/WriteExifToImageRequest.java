/*
 * Writes EXIF metadata for a capture through an ExifWriter and returns the same descriptor. The
 * writer is created in the constructor, so it is bound to the descriptor given at construction.
 * executeOrThrow only triggers the write.
 */
package com.norvatra.spike.app.events.images;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;
import com.norvatra.spike.app.utils.ExifWriter;

public class WriteExifToImageRequest extends AbstractBusRequest<SpikeCaptureDescriptor> {

    private SpikeCaptureDescriptor mSpikeCaptureDescriptor;
    private ExifWriter mExifWriter;

    public WriteExifToImageRequest(SpikeCaptureDescriptor mSpikeCaptureDescriptor) {
        this.mSpikeCaptureDescriptor = mSpikeCaptureDescriptor;
        mExifWriter = new ExifWriter(mSpikeCaptureDescriptor);
    }

    @Override
    protected SpikeCaptureDescriptor executeOrThrow(IEventBus bus, LocalStorage local, RemoteStorage remote) throws Exception {
        // Any exception from write propagates out of executeOrThrow. The descriptor is returned
        // only after the write completes.
        mExifWriter.write();
        return mSpikeCaptureDescriptor;
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(SpikeCaptureDescriptor result) {
        return new WriteExifToImageSuccessResponse(result);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        return null;
    }
}
