/*
 * Builds a composite bitmap from a capture and saves it, plus a thumbnail of it, under the first
 * step's image identifier. It records both images on that step and then persists the capture. The
 * composite must be saved before it is shrunk, because the thumbnail transform result replaces the
 * bitmap variable. On success it posts WriteExifToImageRequest with the updated descriptor, so the
 * EXIF write starts only after both files are on disk.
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
import com.norvatra.spike.app.utils.CompositeImageFactory;

public class GenerateCompositeImagesRequest extends AbstractBusRequest<SpikeCaptureDescriptor> {

    /**
     * The field is protected, so subclasses can read the descriptor whose capture is modified
     * here.
     */
    protected SpikeCaptureDescriptor captureDescriptor;

    public GenerateCompositeImagesRequest(SpikeCaptureDescriptor spikeCaptureDescriptor){
        this.captureDescriptor = spikeCaptureDescriptor;
    }

    @Override
    protected SpikeCaptureDescriptor executeOrThrow(IEventBus bus, LocalStorage local, RemoteStorage remote) throws Exception {
        SpikeCapture spikeCapture = captureDescriptor.getSpikeCapture();
        // Step 0 is the root step. Its image identifier names both saved files, and it is the only
        // step given the composite and thumbnail references.
        SpikeStep rootStep = spikeCapture.getStep(0);
        String imageIdentifier = rootStep.getImageIdentifier();

        Bitmap bitmap = CompositeImageFactory.createCompositeImage(spikeCapture);

        //Save BitMap to Disk
        SpikeImageDescriptor savedImage = local.saveImage(bitmap, imageIdentifier, ImageType.COMPOSITE);
        SpikeImage compositeImage = new SpikeImage(savedImage.getIdentifier(), savedImage.getPath(), savedImage.getImageType());
        rootStep.setCompositeImage(compositeImage);

        // Thumbnail of the composite image
        bitmap = new ImageProcessor(new ThumbnailImageTransform()).transformImage(bitmap);
        savedImage = local.saveImage(bitmap, imageIdentifier, ImageType.THUMB);  // Thumbnail image
        SpikeImage thumbnailImage = new SpikeImage(savedImage.getIdentifier(), savedImage.getPath(), savedImage.getImageType());
        rootStep.setThumbnailImage(thumbnailImage);

        // Saving after both setters have run persists the new image references. The descriptor's
        // thumbnail path is then refreshed from the updated capture.
        local.saveCapture(captureDescriptor, spikeCapture);

        return local.updateThumbnailPathForCapture(captureDescriptor ,spikeCapture);
    }

    @Override
    protected void afterSuccess(IEventBus bus, SpikeCaptureDescriptor result) {
        // The EXIF write runs as a separate bus request, using the descriptor returned by
        // updateThumbnailPathForCapture.
        bus.post(new WriteExifToImageRequest(result));
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(SpikeCaptureDescriptor result) {
        return new GenerateCompositeImagesSuccessResponse(result);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        return new GenerateCompositeImagesFailureResponse(e);
    }
}
