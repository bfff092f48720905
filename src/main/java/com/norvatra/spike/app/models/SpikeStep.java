/*
 * Holds one capture step: the device's orientation, laser distance and two locations, the camera
 * data, an image identifier and up to three images (aligned, composite and thumbnail). A step is
 * built either by a constructor or by deserialize, which reads the step element first and only
 * then matches image elements by the identifier it found. serializeXML writes the step's
 * measurement tags. serializeImages writes image entries separately, each tagged with the same
 * identifier. The identifier is the shared key between the two outputs, and setAlignedImage keeps
 * it in step with the aligned image.
 */
package com.norvatra.spike.app.models;

import android.graphics.Bitmap;

import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.serialisers.XMLSerializable;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class SpikeStep implements XMLSerializable {

    private static final String TAG = SpikeStep.class.getSimpleName();

    /**
     * Carries pitch, roll, bearing, declination, laser distance and the local and target locations
     * that the XML readers and writers here fill and read.
     */
    private SpikeData mDeviceData;
    private SpikeCameraData mCameraData;
    /**
     * Key that links the camera tag to image elements; populateImagesFromXml compares it ignoring
     * case.
     */
    private String mImageIdentifier;
    /**
     * The aligned image is assumed present by the image getters, serializeXML and serializeImages;
     * the composite and thumbnail are optional and checked for null wherever they are used.
     */
    private SpikeImage mAlignedImage;
    private SpikeImage mCompositeImage;
    private SpikeImage mThumbnailImage;

    /**
     * Used by deserialize, which leaves every field to populateFromXmlWithImages.
     */
    public SpikeStep() {
    }

    public SpikeStep(SpikeData deviceData, SpikeCameraData cameraData, SpikeImage alignedImage) {
        mDeviceData = deviceData;
        mCameraData = cameraData;
        mAlignedImage = alignedImage;
        // Taken from the image so the step's identifier and its aligned image always agree.
        mImageIdentifier = mAlignedImage.getImageIdentifier();
    }

    /**
     * No image is attached here, so an aligned image must be set (setAlignedImage or
     * populateImagesFromXml) before any aligned-image getter or serialization is called.
     */
    public SpikeStep(SpikeData deviceData, SpikeCameraData cameraData, String image_id) {
        mDeviceData = deviceData;
        mCameraData = cameraData;
        mImageIdentifier = image_id;
    }

    public static SpikeStep deserialize(Element stepElement, NodeList imagesRoot, File root) {
        SpikeStep step = new SpikeStep();
        step.populateFromXmlWithImages(stepElement, imagesRoot);
        // Runs after parsing, so camera attributes are checked on the fully populated step.
        step.validateRequiredAttributes();
        return step;
    }

    /**
     * Requires an aligned image; unlike the composite getters there is no null check.
     */
    public Bitmap getFullScaleImage() {
        return mAlignedImage.getImage();
    }

    public Bitmap getCompositeImage() {
        return mCompositeImage != null ? mCompositeImage.getImage() : null;
    }

    public Bitmap getLowResolutionImage() {
        return mAlignedImage.getLowResolutionImage();
    }

    public Bitmap getLowResolutionCompositeImage() {
        return mCompositeImage != null ? mCompositeImage.getLowResolutionImage() : null;
    }

    public Dimension getImageDimensionsInPixels() {
        return mAlignedImage.getDimension();
    }

    public String getImagePath() {
        return mAlignedImage.getImagePath();
    }

    public String getThumbnailPath() {
        return getRepresentativeImageThumbnailPath();
    }

    public SpikeData getSpikeData() {
        return mDeviceData;
    }


    @Override
    public void serializeXML(XmlSerializer serializer, OutputStream out, SpikeTimestamp writeTS) throws IOException {
        mAlignedImage.validateImageExists();
        // should probably check for composite and thumbnail too
        String ns = "";
        serializer.startTag(ns, "step");
        // Child tags are written as camera, orientation, local location, target location and
        // range; every tag except camera gets the same write timestamp.
        mCameraData.writeXMLCameraTag(getImageIdentifier(), serializer, writeTS);
        writeOrientation(serializer, writeTS);
        mDeviceData.getLocalLocation().writeLocation(serializer, writeTS);
        mDeviceData.getTargetLocation().writeLocation(serializer, writeTS);
        writeRange(serializer, writeTS);
        serializer.endTag(ns, "step");
    }

    /**
     * The distance is written with String.valueOf, so 12.5 becomes "12.5", which
     * Double.parseDouble reads back when the step is loaded.
     */
    private void writeRange(XmlSerializer serializer, SpikeTimestamp writeTS) throws IOException {
        serializer.startTag("", "range");
        writeTS.writeTimestamp(serializer);
        serializer.startTag("", "distance")
                .text(String.valueOf(mDeviceData.getLaserDistance()))
                .endTag("", "distance");
        serializer.endTag("", "range");
    }

    private void writeOrientation(XmlSerializer serializer, SpikeTimestamp writeTS) throws IOException {
        serializer.startTag("", "orientation");
        writeTS.writeTimestamp(serializer);
        serializer.startTag("", "pitch")
                .text(String.valueOf(mDeviceData.getPitch()))
                .endTag("", "pitch");
        serializer.startTag("", "roll")
                .text(String.valueOf(mDeviceData.getRoll()))
                .endTag("", "roll");
        // Type and declination are written as attributes and the bearing value as text, matching
        // the attributes and tag that populateFromXmlWithImages reads.
        serializer.startTag("", "bearing")
                .attribute("", "type", mDeviceData.getBearingType())
                .attribute("", "declination", String.valueOf(mDeviceData.getMagneticDeclination()))
                .text(String.valueOf(mDeviceData.getValidBearing()))
                .endTag("", "bearing");
        serializer.endTag("", "orientation");
    }

    /**
     * All images share the step's identifier, so a reader tells them apart only by image type.
     */
    public void serializeImages(XmlSerializer out) throws IOException {
        mAlignedImage.serializeImage(out, getImageIdentifier());

        if (mThumbnailImage != null) {
            mThumbnailImage.serializeImage(out, getImageIdentifier());
        }

        if (mCompositeImage != null) {
            mCompositeImage.serializeImage(out, getImageIdentifier());
        }
    }

    /**
     * getElementsByTagName searches every descendant, so pitch, roll, bearing and distance are
     * found at any depth under the step; a missing tag makes firstDomElementText return null and
     * Double.parseDouble(null) throw a NullPointerException.
     */
    private void populateFromXmlWithImages(Element stepElementImageFiles, NodeList imagesRoot) {

        mDeviceData = new SpikeData();

        Element cameraNode = (Element) stepElementImageFiles.getElementsByTagName("camera").item(0);
        mCameraData = new SpikeCameraData(cameraNode);

        // The identifier has to be set before populateImagesFromXml runs, because image matching
        // depends on it.
        mImageIdentifier = firstDomElementText(cameraNode, "imageid");
        populateLocationFromXml(stepElementImageFiles);


        double range = Double.parseDouble(firstDomElementText(stepElementImageFiles, "distance"));
        mDeviceData.setLaserDistance(range);

        Element orientationElement = (Element) stepElementImageFiles.getElementsByTagName("orientation").item(0);
        Element bearingElement = (Element) orientationElement.getElementsByTagName("bearing").item(0);
        // Only the exact text "true" marks the bearing as a true bearing; a missing attribute gives
        // an empty string and so a bearing not marked true.
        boolean isTrueBearing = bearingElement.getAttribute("type").equals("true");
        String declination = bearingElement.getAttribute("declination");

        double pitch = Double.parseDouble(firstDomElementText(stepElementImageFiles, "pitch"));
        mDeviceData.setPitch(pitch);

        double roll = Double.parseDouble(firstDomElementText(stepElementImageFiles, "roll"));
        mDeviceData.setRoll(roll);

        double bearing = Double.parseDouble(firstDomElementText(stepElementImageFiles, "bearing"));
        mDeviceData.setBearingAndType(bearing, isTrueBearing);
        mDeviceData.setMagneticDeclination(Double.parseDouble(declination));

        // Image files resolve against the application's images root folder.
        populateImagesFromXml(imagesRoot, SpikeApplication.getImagesRootFolder());
    }

    /**
     * Scans every image element, keeps only those whose id matches the identifier, and sorts them
     * by type; for a duplicate type the later element wins. Example with identifier "s1": elements
     * ("s1", aligned), ("S1", thumb), ("s2", aligned) give the first two, and the third is
     * skipped. If neither an aligned nor a primary element matches, mAlignedImage keeps its
     * previous value.
     */
    public void populateImagesFromXml(NodeList imagesNodeList, File imagesFolder) {
        Element alignedElement = null;
        Element primaryElement = null;
        Element compositeElement = null;
        Element thumbElement = null;

        for (int i = 0; i < imagesNodeList.getLength(); i++) {
            Element imageElement = (Element) imagesNodeList.item(i);
            if (imageElement.getAttribute("id").equalsIgnoreCase(getImageIdentifier())) {
                ImageType type = SpikeImage.imageTypeWithElement(imageElement);
                switch (type) {
                    case ALIGNED:
                        alignedElement = imageElement;
                        break;
                    case THUMB:
                        thumbElement = imageElement;
                        break;
                    case COMPOSITE:
                        compositeElement = imageElement;
                        break;
                    case PRIMARY:
                        primaryElement = imageElement;
                        break;
                    default:
                        // other image types are ignored
                        break;
                }
            }
        }

        // a primary image stands in for a missing aligned image
        if (alignedElement != null) {
            mAlignedImage = new SpikeImage(alignedElement, ImageType.ALIGNED, imagesFolder);
        } else if (primaryElement != null) {
            // The primary element is loaded with type ALIGNED, so the getters and serializeImages
            // treat it exactly like an aligned image.
            mAlignedImage = new SpikeImage(primaryElement, ImageType.ALIGNED, imagesFolder);
        }

        if (compositeElement != null) {
            mCompositeImage = new SpikeImage(compositeElement, ImageType.COMPOSITE, imagesFolder);
        }
        if (thumbElement != null) {
            mThumbnailImage = new SpikeImage(thumbElement, ImageType.THUMB, imagesFolder);
        }
    }

    /**
     * Only "local" and "target" location types are used and later duplicates overwrite earlier
     * ones; with no matching element, that location in mDeviceData is left unchanged.
     */
    private void populateLocationFromXml(Element stepElementImageFiles) {
        Element localElement = null;
        Element targetElement = null;

        for (int i = 0; i < stepElementImageFiles.getElementsByTagName("location").getLength(); i++) {
            Element location = (Element) stepElementImageFiles.getElementsByTagName("location").item(i);
            if (location.getAttribute("type").equals("local")) {
                localElement = location;
            } else if (location.getAttribute("type").equals("target")) {
                targetElement = location;
            }
        }

        if (localElement != null) {
            mDeviceData.getLocalLocation().loadLocationXml(localElement);
        }

        if (targetElement != null) {
            mDeviceData.getTargetLocation().loadLocationXml(targetElement);
        }
    }

    /**
     * Returns null when no element with the tag exists; getTextContent joins the text of all
     * descendants of the first match.
     */
    public static String firstDomElementText(Element parentElement, String tagName) {
        Node firstChild = parentElement.getElementsByTagName(tagName).item(0);
        String text = null;
        if (firstChild != null) {
            Element firstElement = (Element) firstChild;
            text = firstElement.getTextContent();
        }
        return text;
    }

    public String getImageIdentifier() {
        return mImageIdentifier;
    }

    public String getCompositeImagePath() {
        return mCompositeImage != null ? mCompositeImage.getImagePath() : null;
    }

    public void setAlignedImage(SpikeImage alignedImage) {
        // Rejects the image before any field changes, so a wrong type leaves the step untouched.
        if (alignedImage.getImageType() != ImageType.ALIGNED) {
            throw new IllegalArgumentException("setAlignedImage SpikeImage should be of type ImageType.ALIGNED");
        }
        mAlignedImage = alignedImage;
        // Replacing the aligned image also replaces the identifier used for image matching and
        // serialization.
        mImageIdentifier = mAlignedImage.getImageIdentifier();
    }

    public void setCompositeImage(SpikeImage compositeImage) {
        if (compositeImage.getImageType() != ImageType.COMPOSITE) {
            throw new IllegalArgumentException("setCompositeImage SpikeImage should be of type ImageType.COMPOSITE");
        }
        mCompositeImage = compositeImage;
    }

    public void setThumbnailImage(SpikeImage thumbnailImage) {
        if (thumbnailImage.getImageType() != ImageType.THUMB) {
            throw new IllegalArgumentException("setThumbnailImage SpikeImage should be of ImageType.THUMB");
        }
        mThumbnailImage = thumbnailImage;
    }

    public Bitmap getRepresentativeImageThumbnail() {
        return mThumbnailImage != null ? mThumbnailImage.getImage() : null;
    }

    public String getRepresentativeImageThumbnailPath() {
        return mThumbnailImage != null ? mThumbnailImage.getImagePath() : null;
    }

    public void validateRequiredAttributes() {
        // Only the camera data is validated; the images and device data are not checked here.
        mCameraData.validateRequiredAttributes();
    }

    public SpikeCameraData getCameraData() {
        return mCameraData;
    }

    public SpikeImage getAlignedImage() {
        return mAlignedImage;
    }

    /**
     * Order is aligned, thumbnail, composite, the same order serializeImages writes them; the
     * aligned entry is added even when it is null.
     */
    public List<SpikeImage> getImages() {
        List<SpikeImage> images = new ArrayList<SpikeImage>();
        images.add(mAlignedImage);
        if (mThumbnailImage != null) {
            images.add(mThumbnailImage);
        }
        if (mCompositeImage != null) {
            images.add(mCompositeImage);
        }
        return images;
    }

    // 0 -> "A", 1 -> "B", ... 25 -> "Z"
    public static String getStepLabelForIndex(int stepIndex) {
        // Any index outside 0 to 25, such as -1 or 26, returns null; inside the range, 2 gives 2 +
        // 1 + 64 = 67, which is 'C'.
        String stepLabel = null;
        if ((stepIndex >= 0) && (stepIndex < 26))
            stepLabel = (Character.toString(((char) (stepIndex + 1 + 64))));
        return stepLabel;
    }
}
