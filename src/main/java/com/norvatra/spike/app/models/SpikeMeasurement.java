/*
 * Abstract base for a measurement that knows its SpikeMeasurementType and can round-trip through
 * XML and JSON. For writing, serializeXML and serializeJSON put the type's name value into a
 * measurement tag or a "type" key, then hand over to the subclass hooks for the body. For reading,
 * the static deserializers read that name, resolve it with
 * SpikeMeasurementType.deserializeFromString, and let the resolved constant build the concrete
 * subclass.
 */
package com.norvatra.spike.app.models;

import com.norvatra.spike.app.serialisers.XMLSerializable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public abstract class SpikeMeasurement implements XMLSerializable {

    private static final String XML_TAG_MEASUREMENT = "measurement";
    private SpikeMeasurementType mMeasurementType;

    // Constructors

    public SpikeMeasurement(final SpikeMeasurementType measurementType) {
        mMeasurementType = measurementType;
    }

    // Accessors

    public SpikeMeasurementType getType() {
        return mMeasurementType;
    }
    public abstract String getSvgString();
    public abstract double getArea();
    public abstract List<Double> getDimensions();

    public abstract boolean isQuadrilateral();
    public abstract double maxWidthIfQuadrilateral();

    /**
     * The start tag is still open when serializeContent runs, so a subclass may add attributes
     * only before it writes any child tag or text.
     */
    @Override
    public void serializeXML(XmlSerializer serializer, OutputStream out,
                             SpikeTimestamp timestamp) throws IOException {
        serializer.startTag("", XML_TAG_MEASUREMENT)
                .attribute("", "type", getType().getNameValue());
        serializeContent(serializer, out, timestamp);
        serializer.endTag("", XML_TAG_MEASUREMENT);
    }

    protected abstract void serializeContent(XmlSerializer serializer, OutputStream out,
                                             SpikeTimestamp timestamp) throws IOException;

    /**
     * A type attribute that matches no constant makes deserializeFromString throw
     * IllegalArgumentException.
     */
    public static SpikeMeasurement deserializeXML(Element measurementElement) {
        String typeString = measurementElement.getAttribute("type");
        SpikeMeasurementType deserializationType = SpikeMeasurementType.deserializeFromString(typeString);
        return deserializationType.deserializeXML(measurementElement);
    }

    /**
     * Final, so every JSON form carries the "type" key that deserializeJSON depends on; the
     * subclass adds its keys to the same object afterwards.
     */
    public final JSONObject serializeJSON() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("type", getType().getNameValue());
        serializeJSONContent(result);
        return result;
    }

    protected abstract void serializeJSONContent(JSONObject result) throws JSONException;

    public static SpikeMeasurement deserializeJSON(JSONObject jsonObject) throws JSONException {
        SpikeMeasurementType deserializationType = SpikeMeasurementType.deserializeFromString(jsonObject.getString("type"));
        return deserializationType.deserializeJSON(jsonObject);
    }
}
