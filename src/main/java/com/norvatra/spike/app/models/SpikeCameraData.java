/*
 * Holds one image's camera parameters (view angles, resolution, rotation, laser offset, model and
 * calibration flag), built either from explicit values or from a DOM element. The Element
 * constructor parses calibration, offset, resolution and rotation, then rejects data whose view
 * angles are not both positive. writeXMLCameraTag emits the same values as a camera element with
 * an XmlSerializer, nesting the angles, model and flag under calibration/basic. Because lookups
 * search all descendants, that written form can be parsed back by the Element constructor.
 */
package com.norvatra.spike.app.models;

import android.util.Log;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Represents the important camera information we collect
 * about SPIKE.
 */
public class SpikeCameraData {
    private static final String TAG = SpikeCameraData.class.getSimpleName();

    private double captureVerticalViewAngle;
    private double captureHorizontalViewAngle;
    /**
     * Degrees: -90 or 0 when derived from the resolution, but any integer when read from a
     * rotation element.
     */
    private int rotation;
    private int resolutionWidth;
    private int resolutionHeight;
    private int laserOffsetX;
    private int laserOffsetY;
    private String modelIdentifier;
    private boolean calibrated;

    public SpikeCameraData(String modelIdentifier,
                           int resolutionWidth, int resolutionHeight,
                           double captureHorizontalViewAngle, double captureVerticalViewAngle,
                           int laserOffsetX, int laserOffsetY,
                           boolean isCalibrated) {
        this.modelIdentifier = modelIdentifier;
        this.resolutionWidth = resolutionWidth;
        this.resolutionHeight = resolutionHeight;
        this.captureHorizontalViewAngle = captureHorizontalViewAngle;
        this.captureVerticalViewAngle = captureVerticalViewAngle;
        this.laserOffsetX = laserOffsetX;
        this.laserOffsetY = laserOffsetY;
        this.calibrated = isCalibrated;

        // Rotation is not a parameter; it is derived from orientation, so 4000x3000 gives -90 and
        // 3000x4000 gives 0.
        setRotation(resolutionWidth, resolutionHeight);
    }

    public SpikeCameraData(Element element) {
        readCalibrationFromXml(element);
        readOffsetFromXml(element);
        readResolutionFromXml(element);
        // Must run after readResolutionFromXml, because a missing or unparsable rotation falls
        // back on the width and height already read.
        readRotationFromXml(element);

        // Throws IllegalStateException if either angle is zero or negative, so a parsed object
        // always has usable angles.
        validateRequiredAttributes();
    }

    public double getCaptureHorizontalViewAngle() {
        return captureHorizontalViewAngle;
    }

    public double getCaptureVerticalViewAngle() {
        return captureVerticalViewAngle;
    }

    public int getResolutionWidth() {
        return resolutionWidth;
    }

    public int getResolutionHeight() {
        return resolutionHeight;
    }

    public int getRotation() {
        return rotation;
    }

    public int getLaserOffsetX() {
        return laserOffsetX;
    }

    public int getLaserOffsetY() {
        return laserOffsetY;
    }

    public String getModelIdentifier() {
        return modelIdentifier;
    }

    public boolean isCalibrated() {
        return calibrated;
    }

    public void setRotation(int resolutionWidth, int resolutionHeight) {
        // Only strictly landscape sizes rotate; a square 3000x3000 gives 0.
        rotation = resolutionWidth > resolutionHeight ? -90 : 0;
    }

    public static String firstDomElementText(Element xml, String key) {
        // getElementsByTagName searches every descendant, not just direct children, so the first
        // match at any depth is used; null means no such element.
        Element e = (Element) xml.getElementsByTagName(key).item(0);

        return e != null ? e.getTextContent() : null;
    }

    private void readCalibrationFromXml(Element xml) {
        Element calibration = (Element) xml.getElementsByTagName("calibration").item(0);

        // Double.parseDouble throws on the null returned for a missing tag, so horizontal and
        // vertical are required.
        captureHorizontalViewAngle = Double.parseDouble(firstDomElementText(calibration, "horizontal"));
        captureVerticalViewAngle = Double.parseDouble(firstDomElementText(calibration, "vertical"));
        modelIdentifier = firstDomElementText(calibration, "model");
        // Boolean.parseBoolean yields false for a missing tag or any text other than "true" in any
        // case, so an absent flag reads as uncalibrated.
        calibrated = Boolean.parseBoolean(firstDomElementText(calibration, "calibrated"));
    }

    private void readOffsetFromXml(Element xml) {
        Element offset = (Element) xml.getElementsByTagName("offset").item(0);

        // DOM getAttribute returns an empty string for an absent attribute, which Integer.valueOf
        // rejects with NumberFormatException, so x and y are both required.
        laserOffsetX = Integer.valueOf(offset.getAttribute("x"));
        laserOffsetY = Integer.valueOf(offset.getAttribute("y"));
    }

    private void readResolutionFromXml(Element xml) {
        Element resolution = (Element) xml.getElementsByTagName("resolution").item(0);

        resolutionWidth = Integer.valueOf(resolution.getAttribute("width"));
        resolutionHeight = Integer.valueOf(resolution.getAttribute("height"));
    }

    // Uses the stored rotation tag when present and valid; otherwise
    // falls back to determining rotation from the resolution.
    private void readRotationFromXml(Element xml) {
        NodeList rotList = xml.getElementsByTagName("rotation");
        try {
            // Only the first rotation element counts; text such as " 90" with spaces fails
            // Integer.valueOf and takes the resolution fallback.
            if (rotList.getLength() > 0) {
                Element rotation = (Element) rotList.item(0);
                this.rotation = Integer.valueOf(rotation.getTextContent());
                return;
            }
        }
        catch (NumberFormatException ex) {
            Log.e(TAG, "Unexpected rotation value in camera data, ignoring it.", ex);
        }

        //shortcut in case we can't read it or it's been deleted
        setRotation(resolutionWidth, resolutionHeight);
    }


    /**
     * The caller must already have set the serializer's output and opened a parent element;
     * imageId is passed in because it is not stored here, and the timestamp writes its own content
     * first.
     */
    public void writeXMLCameraTag(String imageId, XmlSerializer serializer, SpikeTimestamp timestamp) throws IOException {
        /*
            <camera>
                <!-- timestamps -->
                <!-- imageid -->
                <!-- rotation -->
                <offset x="0" y="0" />
                <resolution width="4000" height="3000" />
                <calibration>
                    <basic>
                        <horizontal>69.4</horizontal>
                        <vertical>42.5</vertical>
                        <model>Apple iPhone4</model>
                        <calibrated>true</calibrated>
                    </basic>
                    <full />
                </calibration>
            </camera>
         */

        serializer.startTag("", "camera");

        timestamp.writeTimestamp(serializer);
        tag(serializer, "imageid", imageId);
        tag(serializer, "rotation", String.valueOf(rotation));

        serializer.startTag("", "offset")
                .attribute("", "x", String.valueOf(laserOffsetX))
                .attribute("", "y", String.valueOf(laserOffsetY))
                .endTag("", "offset");

        serializer.startTag("", "resolution")
                .attribute("", "width", String.valueOf(resolutionWidth))
                .attribute("", "height", String.valueOf(resolutionHeight))
                .endTag("", "resolution");

        writeCalibration(serializer);

        serializer.endTag("", "camera"); // camera close
    }

    private void tag(XmlSerializer serializer, String name, Object value) throws IOException {
        // String.valueOf renders a double such as 69.4 as "69.4" and a null model as the text
        // "null", which would read back as the model name "null".
        serializer.startTag("", name).text(String.valueOf(value)).endTag("", name);
    }

    private void writeCalibration(XmlSerializer serializer) throws IOException {
        serializer.startTag("", "calibration");

        serializer.startTag("", "basic");
        tag(serializer, "horizontal", getCaptureHorizontalViewAngle());
        tag(serializer, "vertical", getCaptureVerticalViewAngle());
        tag(serializer, "model", getModelIdentifier());
        tag(serializer, "calibrated", isCalibrated());

        serializer.endTag("", "basic");

        serializer.startTag("", "full").endTag("", "full");
        serializer.endTag("", "calibration");
    }

    public void validateRequiredAttributes() {
        validateAngleOfView();
    }

    private void validateAngleOfView() {
        if (!hasCameraAngleOfView()) {
            throw new IllegalStateException("Camera Angle of View is missing");
        }
    }

    private boolean hasCameraAngleOfView() {
        // Double.compare against 0 requires strictly positive values: 69.4 and 42.5 pass, while
        // 0.0 or -0.0 in either angle fails.
        return Double.compare(getCaptureHorizontalViewAngle(), 0) > 0 &&
                Double.compare(getCaptureVerticalViewAngle(), 0) > 0;
    }

}
