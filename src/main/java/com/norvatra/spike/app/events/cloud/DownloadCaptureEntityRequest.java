/*
 * Bus request that turns one remote capture entity into a locally stored capture. It downloads the
 * entity's aligned-image file and decodes it to a bitmap. It saves the bitmap through local
 * storage as the first step's aligned image. It then creates the capture in local storage under
 * the remote folder name and returns the new descriptor. After success it posts a
 * GenerateCompositeImagesRequest for that descriptor.
 */
package com.norvatra.spike.app.events.cloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.norvatra.spike.app.events.images.GenerateCompositeImagesRequest;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeImage;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;
import com.parse.ParseFile;

/**
 * Used to download a #SpikeCaptureEntity from the Parse cloud storage and to persist it
 * on the local data source
 */
public class DownloadCaptureEntityRequest
        extends AbstractBusRequest<SpikeCaptureDescriptor> {
    private SpikeCaptureEntity remoteCaptureEntity;

    public DownloadCaptureEntityRequest(SpikeCaptureEntity remoteCaptureEntity) {
        this.remoteCaptureEntity = remoteCaptureEntity;
    }

    @Override
    protected SpikeCaptureDescriptor executeOrThrow(IEventBus eventBus,
                                                    LocalStorage localStorage,
                                                    RemoteStorage remoteStorage) throws Exception {
        // The aligned image is stored on the entity under the "alignedImage" key.
        ParseFile parseFile = remoteCaptureEntity.getParseFile("alignedImage");
        // ParseFile.getData fetches the file's bytes synchronously and throws ParseException if
        // the download fails.
        byte[] byteArray = parseFile.getData();

        // Converted before the image is saved, so that the image can be attached to the capture's
        // first step.
        SpikeCapture spikeCapture = remoteCaptureEntity.toSpikeCapture();
        // Only step 0 receives the downloaded aligned image.
        SpikeStep firstStep = spikeCapture.getStep(0);
        // BitmapFactory.decodeByteArray decodes the whole array and yields null if the bytes are
        // not a decodable image.
        Bitmap bitMapImage = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, null);
        // Saved under the first step's own image identifier with type ALIGNED, so the stored file
        // is tied to that step.
        SpikeImageDescriptor alignedImage =
                localStorage.saveImage(bitMapImage, firstStep.getImageIdentifier(), ImageType.ALIGNED);
        // Points the step at the newly saved local image. This must happen before
        // createCaptureInFolder so that the persisted capture references the local file.
        firstStep.setAlignedImage(new SpikeImage(
                alignedImage.getIdentifier(), alignedImage.getPath(), alignedImage.getImageType()));
        // Persists the capture in the folder named on the remote entity. The returned descriptor
        // becomes both the success result and the argument of afterSuccess.
        return localStorage.createCaptureInFolder(spikeCapture, remoteCaptureEntity.getFolderName());
    }

    /**
     * Receives the descriptor created in executeOrThrow, so the composite request targets the
     * capture that was just saved.
     */
    @Override
    protected void afterSuccess(IEventBus eventBus,
                                SpikeCaptureDescriptor captureDescriptor) {
        // Launch composite image generation
        eventBus.post(new GenerateCompositeImagesRequest(captureDescriptor));
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(SpikeCaptureDescriptor result) {
        return new DownloadCaptureEntitySuccessResponse(result);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception ex) {
        return new DownloadCaptureEntityFailureResponse(ex);
    }
}
