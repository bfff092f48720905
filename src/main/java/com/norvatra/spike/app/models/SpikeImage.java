/*
 * Refers to one step image by file path, type and identifier, and writes or reads it as an XML
 * image element. Only the file name goes into the XML, and the element constructor rebuilds the
 * full path against the capture folder, so images must sit in that folder. Pixel data and
 * dimensions are decoded from the file on each request rather than kept in memory.
 */
package com.norvatra.spike.app.models;

import android.graphics.Bitmap;
import android.util.Log;

import com.norvatra.spike.app.utils.ImageHelper;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

/**
 * A Spike Step image
 */
public class SpikeImage {
    private static final String TAG = SpikeImage.class.getSimpleName();

    /**
     * XML Constants
     */
    public static final String XML_ATTRIBUTE_IMAGE_TAG_ID = "id";
    public static final String XML_ATTRIBUTE_IMAGE_IDENTIFIER = "imageid";

    /**
     * Image Compression constants
     * To be used on upload
     */
    public static final int IMAGE_COMPRESSION_QUALITY_PERCENT_FOR_UPLOAD = 62;
    /**
     * Passed to the decoder for the low-resolution bitmap.
     */
    public static final int SCALE_FACTOR = 3;

    private ImageType mImageType;
    private String mImagePath;
    private String imageIdentifier;

    public SpikeImage(String idValue, String imagePath, ImageType type) {
        this.imageIdentifier = idValue;
        this.mImagePath = imagePath;
        this.mImageType = type;
    }

    /**
     * The filename attribute is resolved against the given folder, and the identifier is read from
     * the id attribute, so the XML must hold both.
     */
    public SpikeImage(final Element imageElement, ImageType type, final File spikeFolder) {
        final String imageFileName = imageElement.getAttribute("filename");
        final File imageFile = new File(spikeFolder, imageFileName);

        mImagePath = imageFile.getPath();
        mImageType  = type;
        imageIdentifier = imageElement.getAttribute(XML_ATTRIBUTE_IMAGE_TAG_ID);
    }

    /**
     * Writes the type, bare file name and id on one image element; a null path writes nothing and
     * only logs a warning.
     */
    static public void serializeImage(XmlSerializer xmlSerializer, String id, ImageType type, final String imagePath) throws IOException {
        if ( imagePath != null ) {
            String filename = new File(imagePath).getName();
            xmlSerializer.startTag("", "image")
                    .attribute("", "type", type.toXMLString())
                    .attribute("", "filename", filename)
                    .attribute("", XML_ATTRIBUTE_IMAGE_TAG_ID, id)
                .endTag("", "image");
        } else {
            Log.w(TAG, "Missing image while serializing Step: " + type);
        }
    }

    static public ImageType imageTypeWithElement(Element imageElement) {
        return ImageType.fromXMLString(imageElement.getAttribute("type"));
    }

    /**
     * Skips images without a path before the static method is called, so no warning is logged for
     * them.
     */
    public void serializeImage(XmlSerializer xmlSerializer, String id) throws IOException {
        if ( mImagePath != null ) {
            serializeImage(xmlSerializer, id, mImageType, mImagePath);
        }
    }

    public Dimension getDimension() {
        return ImageHelper.decodeBitmapDimensions(mImagePath);
    }

    public String getImagePath() {
        return this.mImagePath;
    }

    public Bitmap getImage() {
        return ImageHelper.decodeBitmap(mImagePath);
    }

    public Bitmap getLowResolutionImage() {
        return ImageHelper.decodeBitmap(mImagePath, SCALE_FACTOR);
    }

    public String getImageIdentifier() {
        return imageIdentifier;
    }

    public ImageType getImageType() {
        return mImageType;
    }

    /**
     * Throws IllegalStateException when the path is null or no file exists there; otherwise it
     * returns without effect.
     */
    public void validateImageExists() {
        if (mImagePath == null)
            throw new IllegalStateException("Image path is null!");

        if (!new File(this.mImagePath).exists())
            throw new IllegalStateException("Image does not exist at given path: " + this.mImagePath);
    }
}
