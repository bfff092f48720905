/*
 * Represents a shape-based measurement: SVG markup plus its area, circumference and a list of
 * dimension values, with up to four alignment points taken from the SVG. XML output writes the SVG
 * as raw bytes into the caller's stream between svg tags, then each number as a text element. XML
 * input turns the svg element back into a string, takes alignment points from its first polygon,
 * and parses the numeric elements. JSON carries the same fields but not the alignment points, so a
 * measurement read from JSON has eight zeros there.
 */
package com.norvatra.spike.app.models;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class SpikePhotoMeasureMeasurement extends SpikeMeasurement {
    private static final String DIMENSION = "dimension";
    private String mShapeSvg;
    private double mShapeArea;
    private double mShapeCircumference;
    /**
     * Starts as an empty list so the JSON constructor can append to it; the other constructors
     * replace it with the caller's list.
     */
    private List<Double> mShapeDimensions = new ArrayList<>();

    private int[] mAlignmentPoints =
            {0, 0, 0, 0, 0, 0, 0, 0}; // 4 alignment points {x1, y1, x2, y2, x3, y3, x4, y4}. If 8 zeros then no alignment points are there.

    protected SpikePhotoMeasureMeasurement(
            SpikeMeasurementType measurementType, String svg, double area,
            double circumference, List<Double> dimensions ) {
        super(measurementType);
        mShapeSvg = svg;
        mShapeArea = area;
        mShapeCircumference = circumference;
        mShapeDimensions = dimensions;
    }

    public SpikePhotoMeasureMeasurement(SpikeMeasurementType measurementType,
                                        JSONObject jsonObject) throws JSONException {
        super(measurementType);
        this.mShapeSvg = jsonObject.getString("svg");
        this.mShapeArea = jsonObject.getDouble("area");
        this.mShapeCircumference = jsonObject.getDouble("circumference");
        for (int i = 0; i < jsonObject.getJSONArray("dimensions").length(); i++) {
            this.mShapeDimensions.add(jsonObject.getJSONArray("dimensions")
                    .getDouble(i));
        }
    }

    /**
     * Used by XML deserialization; the array is stored as given.
     */
    protected SpikePhotoMeasureMeasurement(
            SpikeMeasurementType measurementType, String svg, double area,
            double circumference, List<Double> dimensions, int[] alignmentPoints) {
        this(measurementType, svg, area, circumference, dimensions);
        this.mAlignmentPoints = alignmentPoints;
    }

    @Override
    protected void serializeContent(XmlSerializer serializer, OutputStream out,
                                    SpikeTimestamp timestamp) throws IOException {
        serializer.startTag("", "svg");
        // Flushing first pushes the pending svg start tag to the stream, so the raw bytes written
        // next land after it and not ahead of buffered serializer output.
        serializer.flush();

        // The SVG markup is written raw to the stream, bypassing the serializer's escaping
        out.write(mShapeSvg.getBytes());
        // Flushed so the raw bytes reach the stream before the serializer writes the closing tag.
        out.flush();

        serializer.endTag("", "svg");

        serializer.startTag("", "area")
                .text(Double.toString(mShapeArea))
                .endTag("", "area");

        serializer.startTag("", "circumference")
                .text(Double.toString(mShapeCircumference))
                .endTag("", "circumference");

        serializer.startTag("", "dimensions");
        for (Double dimension : mShapeDimensions) {
            serializer.startTag("", DIMENSION)
                    .text(Double.toString(dimension))
                    .endTag("", DIMENSION);
        }
        serializer.endTag("", "dimensions");
    }

    /**
     * Renders a DOM node as markup without the XML declaration. On any exception it returns an
     * "<Exception error=.../>" string in place of markup rather than throwing.
     */
    public static String nodeToString(Node node){
        try {
            StreamResult result = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(node), result);
            return result.getWriter().toString();
        }
        catch (Exception e) {
            return "<Exception error="+e.toString()+"/>";
        }
    }

    public static SpikeMeasurement deserializeXML(Element element) {
        // The locale is fixed so upper-casing does not depend on the device language. The
        // attribute must spell a constant name, e.g. "line" becomes LINE.
        SpikeMeasurementType measurementType = SpikeMeasurementType.valueOf(element.getAttribute("type").toUpperCase(Locale.ENGLISH));
        // getElementsByTagName searches all descendants in document order, so the first svg, area
        // and circumference found anywhere under the measurement are used, and every dimension
        // element below it is collected.
        Element svgElement = (Element) element.getElementsByTagName("svg").item(0);
        String shapeSvg = nodeToString(svgElement);
        // Alignment points are derived from the SVG markup; no separate element stores them.
        int[] alignmentPoints = deserializePolygons(svgElement);
        double shapeArea = Double.parseDouble(((Element) element.getElementsByTagName("area").item(0))
                .getTextContent());
        double shapeCircumference = Double.parseDouble(
                ((Element) element.getElementsByTagName("circumference").item(0))
                .getTextContent());
        NodeList shapeDimensionElements = element.getElementsByTagName(DIMENSION);
        List<Double> shapeDimensions = new ArrayList<>();
        for (int i = 0; i < shapeDimensionElements.getLength(); i++) {
            shapeDimensions.add(Double.parseDouble(((Element) shapeDimensionElements.item(i)).getTextContent()));
        }

        return new SpikePhotoMeasureMeasurement(measurementType, shapeSvg, shapeArea, shapeCircumference, shapeDimensions, alignmentPoints);
    }

    /**
     * Examines only the first polygon inside the first g of the SVG, and only if its class equals
     * "alignment" ignoring case. If any of these is missing, the result stays at eight zeros.
     */
    public static int[] deserializePolygons(Element svgElement) {
        final String alignment = "alignment";
        int[] alignmentPoints = {0, 0, 0, 0, 0, 0, 0, 0};

        if (svgElement!=null) {
            Element gElement = (Element) svgElement.getElementsByTagName("g").item(0);
            if (gElement != null) {
                Element polygonElement = (Element) gElement.getElementsByTagName("polygon").item(0);
                if (polygonElement != null) {
                    String className = polygonElement.getAttribute("class");
                    if(className.equalsIgnoreCase(alignment)) {
                        String alignmentPolygonPointsString = polygonElement.getAttribute("points");
                        if(alignmentPolygonPointsString!= null) {
                            alignmentPoints = parsePointsFromString(alignmentPolygonPointsString, alignment);
                        }
                    }
                }
            }
        }
        return alignmentPoints;
    }

    public static int[] parsePointsFromString(String pointsString, String className) throws NumberFormatException{
        int[] points = {0, 0, 0, 0, 0, 0, 0, 0};
        // Splits on single commas or spaces, e.g. "10.4,20.6 30,40" gives 10.4, 20.6, 30 and 40,
        // stored as 10, 21, 30, 40 with the last four slots left at 0. Tokens past the eighth are
        // ignored. A doubled separator yields an empty token, which makes Double.valueOf throw
        // NumberFormatException.
        String[] pointsStringArray = pointsString.split("[, ]");
        for (int i = 0; i < Math.min(pointsStringArray.length,8); i++) {
            double point = Double.valueOf(pointsStringArray[i]);
            // Rounds half up: 2.5 becomes 3 and -2.5 becomes -2.
            points[i] = (int) Math.floor( point + 0.5d );
        }
        return points;
    }

    @Override
    public String getSvgString() {
        return mShapeSvg;
    }

    @Override
    public double getArea() {
        return mShapeArea;
    }

    public double getCircumference() {
        return mShapeCircumference;
    }

    @Override
    public List<Double> getDimensions() {
        return mShapeDimensions;
    }

    @Override
    public boolean isQuadrilateral() {
        // Decided only by the number of dimensions, not by the SVG.
        return mShapeDimensions.size() == 4;
    }

    @Override
    public double maxWidthIfQuadrilateral() {
        if (!isQuadrilateral()) {
            return 0.0;
        }
        // Takes the larger of the first and third entries, e.g. dimensions [3.0, 2.0, 3.5, 2.0]
        // give 3.5. Any count other than four gives 0.0.
        return Math.max(mShapeDimensions.get(0), mShapeDimensions.get(2));
    }

    /**
     * Replaces the list reference; isQuadrilateral and both serializers then read the new list.
     */
    protected void setmShapeDimensions(List<Double> mShapeDimensions) {
        this.mShapeDimensions = mShapeDimensions;
    }


    @Override
    protected void serializeJSONContent(JSONObject result)
            throws JSONException {
        result.put("svg", this.getSvgString());
        result.put("area", this.getArea());
        result.put("circumference", this.getCircumference());
        JSONArray dimensions = new JSONArray();
        for (Double dimension : this.getDimensions()) {
            dimensions.put(dimension);
        }
        result.put("dimensions", dimensions);
    }

    /**
     * Returns the internal array itself, so changes the caller makes show in this object.
     */
    public int[] getAlignmentPoints() {
        return mAlignmentPoints;
    }
}
