/*
 * Lists the two capture types and maps each to the text used for it in capture XML files, with
 * lookup from that text back to the type.
 */
package com.norvatra.spike.app.models;

/**
 * Type of the Spike Capture
 */
public enum SpikeCaptureType {

    PHOTO_MEASURE {
        @Override
        public String getXMLTagValue() {
            return XML_CAPTURE_TYPE_PHOTO_MEASURE;
        }
    },
    POINT_TO_POINT {
        @Override
        public String getXMLTagValue() {
            return XML_CAPTURE_TYPE_POINT_TO_POINT;
        }
    };

    private static final String XML_CAPTURE_TYPE_PHOTO_MEASURE = "Photo Measure";
    private static final String XML_CAPTURE_TYPE_POINT_TO_POINT = "Point To Point";

    public abstract String getXMLTagValue();

    /**
     * Matching is exact and case-sensitive; unknown text or null throws IllegalArgumentException.
     */
    public static SpikeCaptureType deserializeXML(final String xmlTag) {
        for (SpikeCaptureType type : SpikeCaptureType.values()) {
            if (type.getXMLTagValue().equals(xmlTag)) return type;
        }
        throw new IllegalArgumentException("No such capture type: " + xmlTag);
    }
}
