/*
 * Maps each measurement kind to its wire name and to the code that rebuilds it from XML or JSON.
 * The alignment, main, cutout and line kinds all produce SpikePhotoMeasureMeasurement, and
 * point-to-point produces SpikePointToPointMeasurement. deserializeFromString resolves a wire name
 * back to a constant, and SpikeMeasurement calls it before dispatching to that constant's own
 * deserialize method.
 */
package com.norvatra.spike.app.models;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public enum SpikeMeasurementType {
    ALIGNMENT {
        @Override
        public SpikeMeasurement deserializeXML(Element element) {
            return SpikePhotoMeasureMeasurement.deserializeXML(element);
        }

        @Override
        public SpikeMeasurement deserializeJSON(JSONObject jsonObject) throws JSONException {
            // On the JSON path this constant is passed in directly, so the measurement's type
            // comes from the resolved constant and not from a second lookup.
            return new SpikePhotoMeasureMeasurement(this, jsonObject);
        }

        @Override
        public String getNameValue() {
            return XML_MEASUREMENT_TYPE_ALIGNMENT;
        }
    },

    MAIN {
        @Override
        public SpikeMeasurement deserializeXML(Element element) {
            return SpikePhotoMeasureMeasurement.deserializeXML(element);
        }

        @Override
        public SpikeMeasurement deserializeJSON(JSONObject jsonObject) throws JSONException {
            return new SpikePhotoMeasureMeasurement(this, jsonObject);
        }

        @Override
        public String getNameValue() {
            return XML_MEASUREMENT_TYPE_MAIN;
        }
    },

    CUTOUT {
        @Override
        public SpikeMeasurement deserializeXML(Element element) {
            return SpikePhotoMeasureMeasurement.deserializeXML(element);
        }

        @Override
        public SpikeMeasurement deserializeJSON(JSONObject jsonObject) throws JSONException {
            return new SpikePhotoMeasureMeasurement(this, jsonObject);
        }

        @Override
        public String getNameValue() {
            return XML_MEASUREMENT_TYPE_CUTOUT;
        }
    },

    LINE {
        @Override
        public SpikeMeasurement deserializeXML(Element element) {
            return SpikePhotoMeasureMeasurement.deserializeXML(element);
        }

        @Override
        public SpikeMeasurement deserializeJSON(JSONObject jsonObject) throws JSONException {
            return new SpikePhotoMeasureMeasurement(this, jsonObject);
        }

        @Override
        public String getNameValue() {
            return XML_MEASUREMENT_TYPE_LINE;
        }
    },

    POINT_TO_POINT {
        @Override
        public SpikeMeasurement deserializeXML(Element element) {
            return SpikePointToPointMeasurement.deserializeXML(element);
        }

        @Override
        public SpikeMeasurement deserializeJSON(JSONObject jsonObject) throws JSONException {
            return new SpikePointToPointMeasurement(jsonObject);
        }

        @Override
        public String getNameValue() {
            return XML_MEASUREMENT_TYPE_POINT_TO_POINT;
        }
    };

    /**
     * These names are written in the type attribute and in the JSON "type" key, and
     * deserializeFromString matches against them. Changing one stops data written under the old
     * name from resolving.
     */
    private static final String XML_MEASUREMENT_TYPE_ALIGNMENT = "alignment";
    private static final String XML_MEASUREMENT_TYPE_MAIN = "main";
    private static final String XML_MEASUREMENT_TYPE_CUTOUT = "cutout";
    private static final String XML_MEASUREMENT_TYPE_LINE = "line";
    private static final String XML_MEASUREMENT_TYPE_POINT_TO_POINT = "point-to-point";

    public abstract SpikeMeasurement deserializeXML(Element element);
    public abstract SpikeMeasurement deserializeJSON(JSONObject jsonObject) throws JSONException;
    public abstract String getNameValue();

    /**
     * A linear scan over all constants that compares case-insensitively, so "MAIN" and "main" both
     * resolve to MAIN. Point-to-point matches only its hyphenated name; "POINT_TO_POINT" throws
     * IllegalArgumentException.
     */
    public static SpikeMeasurementType deserializeFromString(String str) {
        for (SpikeMeasurementType type : SpikeMeasurementType.values()) {
            if (type.getNameValue().equalsIgnoreCase(str)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown type: " + str);
    }
}
