/*
 * Turns raw capture bytes into a transformed bitmap and saves it as an ALIGNED image under the
 * identifier of a descriptor obtained earlier. If saving throws, the image entry for that
 * descriptor is deleted before the exception is rethrown. If the transform or save runs out of
 * memory, the error goes to the application error tracker and is wrapped in a RuntimeException, so
 * it leaves as an Exception.
 */
package com.norvatra.spike.app.events.images;

import android.graphics.Bitmap;

import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.captures.images.ImageProcessor;
import com.norvatra.spike.app.captures.images.ImageTransform;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

public class ProcessCaptureImageRequest extends AbstractBusRequest<SpikeImageDescriptor> {

    private static final String TAG = ProcessCaptureImageRequest.class.getSimpleName();
    private byte[] captureImageData;
    private ImageTransform[] transforms;
    /**
     * This descriptor is obtained before the request runs, and its identifier names the saved
     * file.
     */
    private SpikeImageDescriptor imageDescriptor;
    private String identifier;

    public ProcessCaptureImageRequest(SpikeImageDescriptor imageDescriptor, String identifier, byte[] captureImageData, ImageTransform[] transforms) {
        this.captureImageData = captureImageData;
        this.transforms = transforms;
        this.imageDescriptor = imageDescriptor;
        this.identifier = identifier;
    }

    @Override
    protected SpikeImageDescriptor executeOrThrow(IEventBus bus, LocalStorage local, RemoteStorage remote) throws Exception {
        Bitmap bitmap = null;
        try {
            bitmap = new ImageProcessor(transforms).transformImage(captureImageData);

            try {
                // Reusing the descriptor's identifier makes the saved image match the identifier
                // listeners already hold.
                return local.saveImage(bitmap, imageDescriptor.getIdentifier(), ImageType.ALIGNED);
            } catch (Exception e) {
                // Deletes using the descriptor's own image type, then rethrows the original
                // exception unchanged.
                local.deleteImage(imageDescriptor.getIdentifier(), imageDescriptor.getImageType());
                throw e;
            }
        } catch (OutOfMemoryError e) {
            SpikeApplication.getErrorTracker().track(e);
            // An OutOfMemoryError from saveImage is not an Exception, so it skips the inner catch
            // and arrives here with bitmap set. If the transform itself ran out of memory, bitmap
            // is still null.
            if (bitmap != null) {
                bitmap.recycle();
            }
            throw new RuntimeException(e);
        }
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(SpikeImageDescriptor result) {
        return new ProcessCaptureImageSuccessResponse(identifier, result);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        return new ProcessCaptureImageFailureResponse(identifier, e);
    }

    public String getIdentifier() {
        return identifier;
    }
}
