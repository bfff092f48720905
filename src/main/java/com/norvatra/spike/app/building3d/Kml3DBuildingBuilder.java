/*
 * Loads a KML template into a DOM document, fills in the camera view and the 3D model's position,
 * heading and link, and writes the result to a file. averageFacadeLocation estimates one shared
 * building position: each facade's aligned corner location is shifted by translateLocation, using
 * the facade lengths and the front facade's alignment and bearing, and the shifted positions are
 * averaged. The update methods reach nodes by fixed child positions, so they depend on the
 * template's exact layout.
 */
package com.norvatra.spike.app.building3d;

import com.norvatra.spike.app.building3d.Facade.Order;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.opencv.core.Point;
import org.opencv.core.Point3;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Kml3DBuildingBuilder {


    private Document doc;

    /**
     * Parsing errors are rethrown as IllegalArgumentException; if the parser rejects the
     * external-entity features they stay at their defaults and parsing goes ahead.
     */
    public Kml3DBuildingBuilder(InputStream buildingModelStream) {

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        try {
            // do not resolve external entities
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // the parser does not support these features
        }
        DocumentBuilder docBuilder;
        try {
            docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.parse(buildingModelStream);
            // normalize text representation
            doc.getDocumentElement().normalize();
        } catch (Exception e) {
            throw new IllegalArgumentException("Unable to read KML template", e);
        }
    }


    /**
     * With two or fewer facades any BACK entry is left out. Each remaining facade's corner
     * position is computed with a fresh scratch normal, moved to the common reference corner and
     * averaged; an empty list of positions gives NaN for both values.
     */
    public double[] averageFacadeLocation(Map<Order, Facade> facadeMap) {
        List<double[]> latLons = new ArrayList<>();
        for (Map.Entry<Order, Facade> facadeEntry : facadeMap.entrySet()) {
            if (facadeMap.size() <= 2)
                if (facadeEntry.getKey().equals(Order.BACK))
                    continue;
            Facade facade = facadeEntry.getValue();
            double[] offset = facade.getAlign().GetAdjustedLatLon(new Point3(0, 0, 0), facade.getFacadeBearing(), facade.getLatitude(), facade.getLongitude());
            System.out.println(facadeEntry.getKey() + " " + offset[0] + " " + offset[1]);
            offset = translateLocation(facadeMap, facadeEntry.getKey(), offset);
            System.out.println("Translated:  " + offset[0] + " " + offset[1]);
            latLons.add(offset);
        }
        return averageLatLon(latLons);
    }

    /**
     * Requires a FRONT entry, whose alignment and bearing orient every shift. The shift in the
     * front facade's frame is zero for FRONT, the left length along z for LEFT, the front length
     * along x for RIGHT, and for BACK the back length along x plus the left length along z (the
     * right length when LEFT is absent). The latitude offset is computed at the input latitude.
     */
    public double[] translateLocation(Map<Order, Facade> facadeMap, Order order, double[] latLon) {
        Facade front = facadeMap.get(Order.FRONT);
        FacadeAlignment frontAlign = facadeMap.get(Order.FRONT).getAlign();
        Point3 offsetPoint = new Point3(0, 0, 0);
        switch (order) {
            case LEFT:
                offsetPoint.z = facadeMap.get(Order.LEFT).getLength();
                break;
            case RIGHT:
                offsetPoint.x = facadeMap.get(Order.FRONT).getLength();
                break;
            case BACK:
                offsetPoint.x = facadeMap.get(Order.BACK).getLength();
                if (facadeMap.containsKey(Order.LEFT))
                    offsetPoint.z = facadeMap.get(Order.LEFT).getLength();
                else
                    offsetPoint.z = facadeMap.get(Order.RIGHT).getLength();
                break;
        }
        // Only x and z of offsetPoint are used; at a front bearing of 0 an x of 12 m becomes east
        // = -12, that is 12 m west.
        Point offset_m = frontAlign.ConvertToNorthEastVector(offsetPoint, front.getFacadeBearing());
        double[] offset = frontAlign.GetLatLonOffset(offset_m, latLon[0]);
        return new double[]{latLon[0] + offset[0], latLon[1] + offset[1]};
    }

    /**
     * Arithmetic mean of each coordinate, e.g. (10,20) and (12,22) give (11,21).
     */
    public double[] averageLatLon(List<double[]> latLons) {
        double[] avgLatLon = new double[2];
        for (double[] latLon : latLons) {
            avgLatLon[0] += latLon[0];
            avgLatLon[1] += latLon[1];
        }
        avgLatLon[0] /= latLons.size();
        avgLatLon[1] /= latLons.size();
        return avgLatLon;
    }

    public void updateViewingPostion(Double latitude, Double longitude, Double range, Double heading) {
        // Walks to the root's second child and then its sixth child; the nodes read below sit at
        // positions 1, 3, 7 and 11, so any change to the template's elements or the text nodes
        // between them moves these targets.
        NodeList lookAtData = doc.getChildNodes().item(0).getChildNodes().item(1).getChildNodes().item(5).getChildNodes();


        Node lon_node = lookAtData.item(1);
        Node lat_node = lookAtData.item(3);
        Node range_node = lookAtData.item(7);
        Node heading_node = lookAtData.item(11);

        // Values are written with Double.toString, so a null argument throws NullPointerException
        // after any earlier writes; each target node must already have a text child.
        lon_node.getFirstChild().setNodeValue(longitude.toString());
        lat_node.getFirstChild().setNodeValue(latitude.toString());
        range_node.getFirstChild().setNodeValue(range.toString());
        heading_node.getFirstChild().setNodeValue(heading.toString());
    }

    public void updateModel(Double lat, Double lon, Double heading, String modelHref) {
        // Same positional assumption as above: Model is the eighth child node of the Placemark
        // element.
        NodeList placemarkNode = doc.getChildNodes().item(0).getChildNodes().item(1).getChildNodes().item(7).getChildNodes();
        // The fourth child holds longitude and latitude at positions 1 and 3; the sixth child's
        // second node receives the heading and the tenth child's second node the model link.
        NodeList locationNode = placemarkNode.item(3).getChildNodes();

        Node lon_node = locationNode.item(1);
        Node lat_node = locationNode.item(3);
        Node heading_node = placemarkNode.item(5).getChildNodes().item(1);
        Node model_node = placemarkNode.item(9).getChildNodes().item(1);

        lon_node.getFirstChild().setNodeValue(lon.toString());
        lat_node.getFirstChild().setNodeValue(lat.toString());
        heading_node.getFirstChild().setNodeValue(heading.toString());
        model_node.getFirstChild().setNodeValue(modelHref);
    }


    /**
     * A default Transformer copies the DOM unchanged into the file; any failure is wrapped in an
     * IllegalStateException naming the file.
     */
    public void writeKmlFile(String fileName) {
        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(fileName));
            transformer.transform(source, result);
        } catch (Exception e) {
            throw new IllegalStateException("Could not write KML file " + fileName, e);
        }
    }
}
