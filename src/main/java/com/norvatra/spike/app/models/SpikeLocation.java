/*
 * Holds one geographic fix (latitude, longitude, accuracy, altitude) with a fixed type string, and
 * moves it between a DOM element and an XmlSerializer stream. loadLocationXml fills the mutable
 * coordinates from child elements using SpikeStep's text lookup. writeLocation emits a location
 * element with the type attribute, a timestamp written by the caller's SpikeTimestamp, and then
 * the four values. The type is set once from the LocationType at construction and never changes.
 */
package com.norvatra.spike.app.models;

import java.io.IOException;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class SpikeLocation {

    private double latitude;
    private double longitude;
    private double accuracy;
    private double altitude;

    /**
     * Stored as the enum's toString text, so that exact text appears in the type attribute on
     * write.
     */
    private final String type;

    public SpikeLocation(final LocationType locationType) {
        this.type = locationType.toString();
    }

    /* package */
    void loadLocationXml(Element locationElement) {
        double latitude = Double.parseDouble(SpikeStep.firstDomElementText(locationElement, "latitude"));
        setLatitude(latitude);
        double longitude = Double.parseDouble(SpikeStep.firstDomElementText(locationElement, "longitude"));
        setLongitude(longitude);
        // Only accuracy is optional: when its text is null or empty the setter is skipped and the
        // field keeps its prior value, which is 0.0 on a fresh object. Latitude, longitude and
        // altitude have no such guard, so their text must parse as a number.
        String accuracy = SpikeStep.firstDomElementText(locationElement, "accuracy");
        if (accuracy != null && accuracy.length() > 0){
            setAccuracy(Double.parseDouble(accuracy));
        }
        double altitude = Double.parseDouble(SpikeStep.firstDomElementText(locationElement, "altitude"));
        setAltitude(altitude);
    }

    /* package */
    void writeLocation(XmlSerializer serializer,
                       SpikeTimestamp timestamp) throws IOException {
        serializer
                .startTag("", "location")
                .attribute("", "type", this.getType());

        // The timestamp is written as the first child inside the still-open location element,
        // ahead of the coordinates.
        timestamp.writeTimestamp(serializer);
        serializer
                .startTag("", "latitude")
                .text(String.valueOf(this.getLatitude()))
                .endTag("", "latitude");

        serializer
                .startTag("", "longitude")
                .text(String.valueOf(this.getLongitude()))
                .endTag("", "longitude");

        // Accuracy is always written, as 0.0 if it was never set.
        serializer
                .startTag("", "accuracy")
                .text(String.valueOf(this.getAccuracy()))
                .endTag("", "accuracy");

        serializer
                .startTag("", "altitude")
                .text(String.valueOf(this.getAltitude()))
                .endTag("", "altitude");
        serializer.endTag("", "location");
    }

    // Accessors

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public double getAltitude() {
        return this.altitude;
    }

    public double getAccuracy() {
        return this.accuracy;
    }

    public String getType() {
        return this.type;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Copies only the four numeric values; type is final and stays that of this object.
     */
    public void set(final SpikeLocation location){
        this.latitude = location.latitude;
        this.longitude = location.longitude;
        this.altitude = location.altitude;
        this.accuracy = location.accuracy;
    }

    /**
     * A coordinate of exactly 0 on either axis counts as invalid, e.g. latitude 51.2 with
     * longitude 0.0 returns false.
     */
    public boolean isValidLocation() {
        return latitude != 0 && longitude != 0;
    }
}
