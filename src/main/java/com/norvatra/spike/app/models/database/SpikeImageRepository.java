package com.norvatra.spike.app.models.database;

import android.graphics.Bitmap;

import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.RootFolderProvider;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.utils.ImageHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.UUID;

/**
 * A repository that stores images on the device as jpeg files named by image identifier and type.
 */
public class SpikeImageRepository implements ImageRepository {

    /**
     * JPEG quality passed to the encoder when an image is persisted, on a 0 to 100 scale.
     */
    public static final int IMAGE_QUALITY_PERCENTAGE_FOR_PERSISTENCE = 90;

    private RootFolderProvider storageProvider;

    /**
     * Every stored file is named imageId + type suffix + this extension. saveImage, getImage,
     * deleteImage and getNewImageDescriptor must agree on that pattern.
     */
    public static final String IMAGE_FILE_EXTENSION = ".jpg";

    public SpikeImageRepository(RootFolderProvider storageProvider) {
        this.storageProvider = storageProvider;
    }

    /**
     * Save an image of a particular type in the repository.
     *
     * @param imageId  the identifier of the image
     * @param type     the type information for the image (e.g. thumbnail, full, etc.)
     * @param bitmap   the image
     * @return metadata describing the saved image
     */
    @Override
    public SpikeImageDescriptor saveImage(String imageId,
                                          ImageType type,
                                          Bitmap bitmap) throws IOException {
        // Name should contain the type of image
        String imageName = imageId + type.imageTypeSuffix();

        // The type suffix goes into the name so several image types of one id can sit side by side
        // in the same root folder.
        File savedLocation = ImageHelper.persistImageAsJpeg(
                storageProvider.getFile(), imageName, bitmap,
                IMAGE_QUALITY_PERCENTAGE_FOR_PERSISTENCE);

        return new SpikeImageDescriptor(type, imageId, savedLocation.getPath());
    }

    /**
     * Gets an image of the given type by its identifier.
     */
    @Override
    public SpikeImageDescriptor getImage(final String imageId,
                                                    final ImageType type) throws ImageNotFoundException {

        // listFiles returns null if the root is not a readable directory, which the check below
        // treats as the not-found case.
        File[] images = storageProvider.getFile().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.equals(imageId + type.imageTypeSuffix() + IMAGE_FILE_EXTENSION);
            }
        });

        // The exact-name filter can match at most one file, so this check is really the not-found
        // case.
        if (images == null || images.length != 1) {
            throw new ImageNotFoundException();
        }

        return new SpikeImageDescriptor(type, imageId, images[0].getPath());
    }

    /**
     * Delete an image by its identifier.
     *
     * @return true if delete operation was successful.
     */
    @Override
    public boolean deleteImage(String imageId, ImageType type) throws IOException {
        // File.delete returns false rather than throwing when the file does not exist.
        File imageFile = new File(storageProvider.getFile(), imageId + type.imageTypeSuffix() + IMAGE_FILE_EXTENSION);
        return imageFile.delete();
    }

    /**
     * Get a new image, creating a unique image identifier. Important: this does not save the file.
     * The returned SpikeImageDescriptor contains the path (with .jpg extension) where the image
     * can be saved.
     */
    @Override
    public SpikeImageDescriptor getNewImageDescriptor(ImageType type) throws IOException {
        // A random UUID makes a clash with an existing file very unlikely. No file is created
        // here.
        String imageId = generateImageIdentifier();

        String fullFileName = imageId + type.imageTypeSuffix() + IMAGE_FILE_EXTENSION;

        File savedLocation = new File(storageProvider.getFile(), fullFileName);
        return new SpikeImageDescriptor(type, imageId, savedLocation.getPath());
    }

    /**
     * Generates a UUID as an image identifier.
     */
    @Override
    public String generateImageIdentifier() {
        return UUID.randomUUID().toString();
    }


    /**
     * Thrown by getImage when no file matches the expected name.
     */
    public static class ImageNotFoundException extends Exception {
    }
}
