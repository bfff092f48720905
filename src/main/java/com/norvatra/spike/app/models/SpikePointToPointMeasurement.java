/*
 * A measurement between two steps: two step ids plus gradient, azimuth, vertical, horizontal and
 * straight-line distance. On XML output the step ids become attributes of the measurement tag and
 * each number becomes its own child element. The same layout is read back from XML, or from a JSON
 * object with matching lowercase keys in which "distance" holds the straight-line value. The base
 * class's shape methods throw UnsupportedOperationException here, so callers must check the type
 * before using them.
 */
package com.norvatra.spike.app.models;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class SpikePointToPointMeasurement extends SpikeMeasurement {

    private String stepId1;
    private String stepId2;
    private double gradient;
    private double azimuth;
    private double verticalDistance;
    private double horizontalDistance;
    private double pointToPointDistance;

    public SpikePointToPointMeasurement(String stepId1, String stepId2, double gradient,
                                       double azimuth, double verticalDistance,
                                       double horizontalDistance, double pointToPointDistance ) {
        // The type is fixed, matching the enum, which dispatches only POINT_TO_POINT to this
        // class.
        super(SpikeMeasurementType.POINT_TO_POINT);
        this.stepId1 = stepId1;
        this.stepId2 = stepId2;
        this.gradient = gradient;
        this.azimuth = azimuth;
        this.verticalDistance = verticalDistance;
        this.horizontalDistance = horizontalDistance;
        this.pointToPointDistance = pointToPointDistance;
    }

    public SpikePointToPointMeasurement(JSONObject jsonObject) throws JSONException {
        // getString and getDouble throw JSONException when a key is missing, so a partial object
        // fails as a whole.
        this(jsonObject.getString("stepid1"), jsonObject.getString("stepid2"),
                jsonObject.getDouble("gradient"), jsonObject.getDouble("azimuth"),
                jsonObject.getDouble("verticaldistance"), jsonObject.getDouble("horizontaldistance"),
                jsonObject.getDouble("distance"));
    }

    @Override
    protected void serializeContent(XmlSerializer serializer, OutputStream out, SpikeTimestamp timestamp) throws IOException {
        // These attributes must come before any child tag: the base class left the measurement
        // start tag open, and XmlSerializer accepts attributes only until content starts.
        serializer.attribute("", "stepid1", stepId1)
                .attribute("", "stepid2", stepId2);
        serializeDoubleTag(serializer, "gradient", gradient);
        serializeDoubleTag(serializer, "azimuth", azimuth);
        serializeDoubleTag(serializer, "verticaldistance", verticalDistance);
        serializeDoubleTag(serializer, "horizontaldistance", horizontalDistance);
        serializeDoubleTag(serializer, "distance", pointToPointDistance);
    }

    private void serializeDoubleTag(XmlSerializer serializer, String tagName, double value) throws IOException {
        serializer.startTag("", tagName)
                .text(Double.toString(value))
                .endTag("", tagName);
    }

    public static SpikePointToPointMeasurement deserializeXML(Element element) {
        // Step ids are read from attributes and the numbers from child elements, mirroring
        // serializeContent.
        return new SpikePointToPointMeasurement(element.getAttribute("stepid1"), element.getAttribute("stepid2"),
                deserializeDouble(element, "gradient"),
                deserializeDouble(element, "azimuth"),
                deserializeDouble(element, "verticaldistance"),
                deserializeDouble(element, "horizontaldistance"),
                deserializeDouble(element, "distance")
        );
    }

    private static double deserializeDouble(Element element, String tagName) {
        // Takes the first element with that name anywhere under the measurement. When there is
        // none, item(0) is null and this throws NullPointerException.
        return Double.parseDouble(element.getElementsByTagName(tagName).item(0).getTextContent());
    }

    /**
     * Shape queries do not apply to a point-to-point measurement, so these throw instead of
     * returning a placeholder.
     */
    @Override
    public double getArea() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isQuadrilateral() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double maxWidthIfQuadrilateral() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Double> getDimensions() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getSvgString() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void serializeJSONContent(JSONObject result) throws JSONException {
        result.put("stepid1", stepId1);
        result.put("stepid2", stepId2);
        result.put("gradient", gradient);
        result.put("azimuth", azimuth);
        result.put("verticaldistance", verticalDistance);
        result.put("horizontaldistance", horizontalDistance);
        result.put("distance", pointToPointDistance);
    }

    // Accessors

    public String getStepId1() {
        return stepId1;
    }

    public String getStepId2() {
        return stepId2;
    }

    public double getGradient() {
        return gradient;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public double getVerticalDistance() {
        return verticalDistance;
    }

    public double getHorizontalDistance() {
        return horizontalDistance;
    }

    public double getPointToPointDistance() {
        return pointToPointDistance;
    }
}
