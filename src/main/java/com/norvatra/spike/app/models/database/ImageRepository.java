/*
 * Contract for storing bitmaps by identifier and image type. It covers saving, reading, reserving
 * a descriptor for a new image, creating identifiers and deleting; DbLocalStorage hands all of its
 * image work to it.
 */
package com.norvatra.spike.app.models.database;

import android.graphics.Bitmap;

import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeImageDescriptor;

import java.io.IOException;

public interface ImageRepository {

    SpikeImageDescriptor saveImage(String imageIdentifier, ImageType type, Bitmap image) throws IOException;

    SpikeImageDescriptor getImage(String imageIdentifier, ImageType type) throws SpikeImageRepository.ImageNotFoundException;

    SpikeImageDescriptor getNewImageDescriptor(ImageType type) throws IOException;

    /**
     * DbLocalStorage calls this when saveImage is given a null identifier.
     */
    String generateImageIdentifier();

    boolean deleteImage(String imageIdentifier, ImageType imageType) throws IOException;
}
