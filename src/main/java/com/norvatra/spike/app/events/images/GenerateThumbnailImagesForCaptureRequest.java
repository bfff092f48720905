/*
 * Creates a thumbnail for every step of a capture from that step's aligned image, saves each one
 * and attaches it to its step. It then persists the capture and refreshes the descriptor's
 * thumbnail path. The loop must finish before saveCapture, so the stored capture holds every new
 * thumbnail reference. updateThumbnailPathForCapture receives the descriptor returned by
 * saveCapture, not the original one.
 */
package com.norvatra.spike.app.events.images;

import android.graphics.Bitmap;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.captures.images.ImageProcessor;
import com.norvatra.spike.app.captures.images.ThumbnailImageTransform;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeImage;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

public class GenerateThumbnailImagesForCaptureRequest extends AbstractBusRequest<SpikeCaptureDescriptor> {

    private SpikeCaptureDescriptor captureDescriptor;

    public GenerateThumbnailImagesForCaptureRequest(SpikeCaptureDescriptor captureDescriptor) {
        this.captureDescriptor = captureDescriptor;
    }

    @Override
    protected SpikeCaptureDescriptor executeOrThrow(IEventBus bus, LocalStorage local, RemoteStorage remote) throws Exception {
        SpikeCapture capture = captureDescriptor.getSpikeCapture();

        // An exception at any step stops the loop. Thumbnails already saved for earlier steps stay
        // on disk, and the capture is not saved.
        for (SpikeStep step : capture.getSpikeSteps()) {

            // Each aligned image is looked up by the step's image identifier, and its thumbnail is
            // saved under that same identifier with type THUMB.
            SpikeImageDescriptor inputImage = local.getImage(step.getImageIdentifier(), ImageType.ALIGNED);

            // Unlike the composite request, this transform reads from the file path rather than
            // from an in-memory bitmap.
            Bitmap bitmap = new ImageProcessor(new ThumbnailImageTransform()).transformImage(inputImage.getPath());
            SpikeImageDescriptor outputImageDescriptor = local.saveImage(bitmap, step.getImageIdentifier(), ImageType.THUMB);
            SpikeImage thumbnailImage = new SpikeImage(outputImageDescriptor.getIdentifier(), outputImageDescriptor.getPath(),  ImageType.THUMB);
            step.setThumbnailImage(thumbnailImage);
        }

        SpikeCaptureDescriptor savedCaptureDescriptor = local.saveCapture(captureDescriptor, capture);

        // updating the capture descriptor with composite thumbnail path
        return local.updateThumbnailPathForCapture(savedCaptureDescriptor, capture);
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(SpikeCaptureDescriptor result) {
        return new GenerateThumbnailImagesForCaptureSuccessResponse(result);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        return new GenerateThumbnailImagesForCaptureFailureResponse(e);
    }
}
