/*
 * Fills a COLLADA XML template, parsed into a DOM, with a building's facades and writes the result
 * to a file. CheckDuplicates drops facades whose bearings are within 20 degrees of one already
 * kept. orderFacades assigns facades to FRONT/LEFT/BACK/RIGHT slots; with two or three facades it
 * picks the slot permutation whose bearings best fit a 90-degree spacing. updateCube writes image
 * names, computes the shared dimensions array and rewrites the vertex arrays from it;
 * updateGeometries and the mesh-string helpers read that array, so they need updateCube to have
 * run first. Every template edit reaches its node by fixed child positions, so each one depends on
 * the template's exact node layout.
 */
package com.norvatra.spike.app.building3d;

import android.util.Log;

import com.norvatra.spike.app.utils.ImageHelper;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ColladaBuilder{

    private static final String authoringTool = "norvaTraColladaBuilder";
    /**
     * Per-axis multipliers, read in triples (x, y, z) as dimensions[0], dimensions[1],
     * dimensions[2]; 12 entries give four vertices.
     */
    private static final int[] imageSeq = {1,0,1,0,0,0,1,0,0,0,0,1};
    /**
     * Same triple layout as imageSeq, with 24 entries giving eight vertices; used by
     * get2DImageMeshString.
     */
    private static final int[] imageSeqFlat = {1,0,1,0,0,0,1,0,0,0,0,1,0,0,1,1,0,1,0,0,0,1,0,0};
    /**
     * Codes for getVerticesString: 1 is dimensions[0], 2 is dimensions[1], 3 is dimensions[2], and
     * 0 is a literal zero.
     */
    private static final int[] frontSeq = {1,0,2,0,0,0,1,0,0,0,0,2};
    private static final int[] backSeq = {0,3,2,1,3,0,0,3,0,1,3,2};
    private static final int[] leftSeq = {0,3,2,0,0,0,0,0,2,0,3,0};
    private static final int[] rightSeq = {1,3,0,1,0,2,1,0,0,1,3,2};
    private static final int[] topSeq = {1,3,0,0,0,0,0,3,0,1,0,0,1,0,0,1,3,0,0,0,0,0,3,0};
    private static final int[] botSeq = {1,0,2,0,3,2,0,0,2,1,3,2,1,3,2,1,0,2,0,3,2,0,0,2};

    /**
     * Sixty 0/1 multipliers, giving twenty (x, y, z) vertices whose coordinates are either zero or
     * the full dimension on that axis.
     */
    private static final int[] cubeSeq = {1,1,0,0,0,0,0,1,0,1,0,0,0,1,1,1,1,0,0,1,0,1,1,1,
                            1,1,0,1,0,1,1,0,0,1,1,1,0,1,1,0,0,0,0,0,1,0,1,0,
                            1,0,1,0,1,1,0,0,1,1,1,1};
    /**
     * Inclusive range of facade counts that orderFacades accepts.
     */
    private static final int MIN_SIDES = 1;
    private static final int MAX_SIDES = 4;
    /**
     * Degrees in a full turn; divided by MAX_SIDES it gives the 90-degree spacing expected between
     * slots.
     */
    public static final int CIRCUMFRENCE = 360;
    /**
     * Bearing gap in degrees below which CheckDuplicates treats two facades as the same side.
     */
    public static final int DUPLICATE_THRESHOLD = 20;
    private static String TAG = "ColladaBuilder";

    private Document doc;
    private List<String> imageList;
    /**
     * Holds {average FRONT/BACK length, maximum height, average LEFT/RIGHT length}; it stays null
     * until updateCube assigns it.
     */
    private double[] dimensions;
    /**
     * Captured once at construction, so updateDate always writes this instant rather than the time
     * of the call.
     */
    private Date created = new Date();


    /**
     * Any parser failure is logged and rethrown as IllegalArgumentException with the original
     * cause, so a builder never exists without a document.
     */
    public ColladaBuilder(InputStream template){

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder;
        try {
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(template);
            // Merges adjacent text nodes so that each later getFirstChild().setNodeValue replaces
            // the whole text of its element.
            doc.getDocumentElement().normalize();
        }catch(Exception e){
            Log.d(TAG,"Unable to read Collada template",e);
            throw new IllegalArgumentException("Unable to read Collada template", e);
        }
    }

    /**
     * Requires dimensions to be set. Each face's string goes into a fixed float_array position (0,
     * 3, 6, 9, 11, 14), so the template's array order decides which face gets which vertices.
     */
    public void updateVerticesSequence(){
        String frontVertices = getVerticesString(frontSeq);
        String backVertices = getVerticesString(backSeq);
        String leftVertices = getVerticesString(leftSeq);
        String rightVertices = getVerticesString(rightSeq);
        String topVertices = getVerticesString(topSeq);
        String bottomVertices = getVerticesString(botSeq);

        doc.getElementsByTagName("float_array").item(0).getChildNodes().item(0).setNodeValue(frontVertices);
        doc.getElementsByTagName("float_array").item(3).getChildNodes().item(0).setNodeValue(backVertices);
        doc.getElementsByTagName("float_array").item(6).getChildNodes().item(0).setNodeValue(leftVertices);
        doc.getElementsByTagName("float_array").item(9).getChildNodes().item(0).setNodeValue(bottomVertices);
        doc.getElementsByTagName("float_array").item(11).getChildNodes().item(0).setNodeValue(rightVertices);
        doc.getElementsByTagName("float_array").item(14).getChildNodes().item(0).setNodeValue(topVertices);
    }

    /**
     * Appends one value and a space per code, leaving a trailing space. With dimensions {10, 5,
     * 8}, frontSeq gives "10.0 0 5.0 0 0 0 10.0 0 0 0 0 5.0 ". A code of 0 or any unknown code
     * writes "0" rather than "0.0".
     */
    public String getVerticesString(int[] seq){
        String s = "";

        for(int i = 0; i < seq.length;++i){
            if(seq[i] == 1) s += dimensions[0];
            else if(seq[i] == 2) s += dimensions[1];
            else if(seq[i] == 3) s += dimensions[2];
            else s += "0";
            s += " ";
        }
        return s;
    }

    /**
     * A slot missing from the map keeps the template's existing image text. Vertex rewriting comes
     * last because it needs the dimensions computed from the same map.
     */
    public void updateCube(Map<Facade.Order, Facade> orderedFacades){

        //update Dimensions and Sequences in Collada
        //update images in Collada

        Facade frontFacade = orderedFacades.get(Facade.Order.FRONT);
        Facade leftFacade = orderedFacades.get(Facade.Order.LEFT);
        Facade rightFacade = orderedFacades.get(Facade.Order.RIGHT);
        Facade backFacade = orderedFacades.get(Facade.Order.BACK);

        // Child positions 1, 3, 5 and 7 of library_images and position 2 below each one pick the
        // text node holding that image's path, counting whitespace text nodes as children.
        if(frontFacade != null) doc.getElementsByTagName("library_images").item(0).getChildNodes().item(1).getChildNodes().item(2).getChildNodes().item(0).setNodeValue(frontFacade.getImageName());

        if(backFacade != null) doc.getElementsByTagName("library_images").item(0).getChildNodes().item(3).getChildNodes().item(2).getChildNodes().item(0).setNodeValue(backFacade.getImageName());

        if(leftFacade != null) doc.getElementsByTagName("library_images").item(0).getChildNodes().item(5).getChildNodes().item(2).getChildNodes().item(0).setNodeValue(leftFacade.getImageName());

        if(rightFacade != null) doc.getElementsByTagName("library_images").item(0).getChildNodes().item(7).getChildNodes().item(2).getChildNodes().item(0).setNodeValue(rightFacade.getImageName());

        dimensions = CreateDimensions(orderedFacades);
        updateVerticesSequence();
    }

    /**
     * Walks first child, next sibling, first child, next sibling, reaching the second node under
     * the second node of library_images, then logs the old text before replacing it.
     */
    public void specifyImagePath(String path){

        Node init_from = doc.getElementsByTagName("library_images").item(0).getFirstChild().getNextSibling().getFirstChild().getNextSibling();

        Log.d(TAG,init_from.getFirstChild().getNodeValue());
        init_from.getFirstChild().setNodeValue(path);
    }

    /**
     * Takes the fourth child of the first asset element and the node two siblings after it, and
     * sets the text of both to the creation time in Date.toString form.
     */
    public void updateDate(){
        Node date = doc.getElementsByTagName("asset").item(0).getChildNodes().item(3);
        date.getFirstChild().setNodeValue(created.toString());
        date.getNextSibling().getNextSibling().getFirstChild().setNodeValue(created.toString());
    }

    /**
     * The local array shadows the field and is only returned; updateCube stores it. For FRONT 10,
     * BACK 12 and LEFT 6, the result is {11, tallest height, 6}.
     */
    public double[] CreateDimensions(Map<Facade.Order,Facade> ss){
        double[] dimensions = new double[3];

        int hor = 0;
        int vert = 0;

        for(Facade.Order i:ss.keySet()){
            if(i.equals(Facade.Order.BACK) || i.equals(Facade.Order.FRONT)){
                dimensions[0] += ss.get(i).getLength();
                hor++;
            }else if(i.equals(Facade.Order.LEFT) || i.equals(Facade.Order.RIGHT)){
                dimensions[2] += ss.get(i).getLength();
                vert++;
            }
        }
        // hor counts the FRONT and BACK entries, so the map should contain at least one of them.
        dimensions[0] = dimensions[0] / hor;
        dimensions[1] = findMaxHeight(ss.values());
        // With no LEFT or RIGHT facade, the depth copies the width, giving a square footprint.
        if(vert == 0) dimensions[2] = dimensions[0];
        else dimensions[2] = dimensions[2] / vert;
        return dimensions;
    }

    /**
     * Throws IllegalArgumentException below one or above four facades. A single facade becomes
     * FRONT, and four facades are sorted in place by bearing and assigned in ascending order.
     */
    public Map<Facade.Order,Facade> orderFacades(List<Facade> facadeList) throws Exception{
        Map<Facade.Order,Facade> orderedFacades = new HashMap<>();

        if(facadeList.size() < MIN_SIDES || facadeList.size() > MAX_SIDES) throw new IllegalArgumentException("Number of Facades out of Range");

        if(facadeList.size() == 1){
            orderedFacades.put(Facade.Order.FRONT,facadeList.get(0));
        }else if(facadeList.size() == 4){
            Collections.sort(facadeList);
            orderedFacades.put(Facade.Order.FRONT, facadeList.get(0));
            orderedFacades.put(Facade.Order.LEFT, facadeList.get(1));
            orderedFacades.put(Facade.Order.BACK, facadeList.get(2));
            orderedFacades.put(Facade.Order.RIGHT, facadeList.get(3));
        }else{
            PermutationGenerator perms = new PermutationGenerator();
            // As the loop below reads them, each array has one entry per slot (FRONT, LEFT, BACK,
            // RIGHT), holding an index into facadeList or -1 for an empty slot.
            Set<Integer[]> permutations = perms.getPermutations(MAX_SIDES, facadeList.size());
            Map<Double,Integer[]> rmsPerm = new HashMap<>();

            for(Integer[] ii: permutations){
                double bias = CalculateFacadeBias(facadeList, ii);
                double rms = CalculateFacadeRMS(facadeList, ii, bias);
                // Keyed by the RMS value, so permutations with equal RMS overwrite one another and
                // only the one iterated last survives.
                rmsPerm.put(rms,ii);
            }

            Double min = Collections.min(rmsPerm.keySet());

            // The chosen array's position gives the slot and its value gives the facade, e.g. {-1,
            // 1, 0, -1} puts facade 1 at LEFT and facade 0 at BACK.
            Integer[] pointer = rmsPerm.get(min.doubleValue());

            for(int jj = 0; jj < pointer.length;++jj){
                if(pointer[jj] != -1){
                    switch(jj){
                        case 0:
                            orderedFacades.put(Facade.Order.FRONT, facadeList.get(pointer[jj]));
                            break;
                        case 1:
                            orderedFacades.put(Facade.Order.LEFT, facadeList.get(pointer[jj]));
                            break;
                        case 2:
                            orderedFacades.put(Facade.Order.BACK, facadeList.get(pointer[jj]));
                            break;
                        case 3:
                            orderedFacades.put(Facade.Order.RIGHT, facadeList.get(pointer[jj]));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return orderedFacades;
    }

    /**
     * Averages how far each placed facade's bearing sits from its slot's ideal bearing (0, 90,
     * 180, 270), dividing by the list size, and returns the result in [0, 360).
     */
    public double CalculateFacadeBias(List<Facade> facades, Integer[] permutation){
        double bias = 0.;

        for(int i = 0; i < permutation.length; ++i){
            if(permutation[i] == -1) continue;
            double n = (facades.get(permutation[i]).getFacadeBearing() - (i * (CIRCUMFRENCE / MAX_SIDES)));
            // An offset above 180 is moved down by 360 so that near-north offsets count as small
            // negatives. Slot 0 at 350 and slot 1 at 80 each give -10, so the sum is -20.
            bias += Math.abs(n - CIRCUMFRENCE) < n ? n - CIRCUMFRENCE : n;
        }
        bias = bias / facades.size();

        // Continuing that case, -20 / 2 = -10, which shifts to 350.
        bias = (bias < 0) ? bias + CIRCUMFRENCE:bias;

        return bias;
    }

    /**
     * Converts the bias back to a signed offset, then takes the root mean square of each placed
     * facade's residual after removing both its slot angle and the bias.
     */
    public double CalculateFacadeRMS(List<Facade> facades, Integer[] permutation,double bias){

        double rms = 0.;

        bias = Math.abs(bias - CIRCUMFRENCE) < bias ? bias - CIRCUMFRENCE : bias;

        for(int i = 0; i < permutation.length; ++i){
            if(permutation[i] == -1) continue;
            // The integer expression i*360/4 gives exactly 0, 90, 180 or 270. With bias 350 (so
            // -10), bearing 350 in slot 0 gives 360, which wraps to 0, and bearing 80 in slot 1
            // gives 0, so the RMS is 0.
            double n = facades.get(permutation[i]).getFacadeBearing() - ((i*CIRCUMFRENCE/MAX_SIDES)+bias);
            rms += Math.pow((Math.abs(n-CIRCUMFRENCE) < n ? n - CIRCUMFRENCE : n),2);
        }

        return Math.sqrt(rms/facades.size());
    }

    /**
     * Sorts the caller's list by bearing and removes near-duplicates from it in place. An empty
     * list throws on get(0).
     */
    public void CheckDuplicates(List<Facade> facades){

        Collections.sort(facades);

        // min is the bearing of the most recently kept facade, and the first facade is always
        // kept.
        double min = facades.get(0).getFacadeBearing();
        Iterator<Facade> iter = facades.iterator();
        iter.next();
        while(iter.hasNext()){
            Facade f = iter.next();
            double fBearing = f.getFacadeBearing();
            double diff = fBearing - min;
            // The list is sorted, so diff is never negative, and a gap above 180 is measured the
            // other way round the circle. Kept 5 against 350 gives 345, then 15, so the facade at
            // 350 is removed.
            diff = Math.abs(diff - CIRCUMFRENCE) < diff ? Math.abs(diff - CIRCUMFRENCE) : diff;
            if(diff < DUPLICATE_THRESHOLD) iter.remove();
            else min = f.getFacadeBearing();
        }
    }

    /**
     * Requires dimensions. Takes the second child of the first library_geometries, descends three
     * levels by getNodeAtDepth, and replaces that node's first child text with the flat image
     * mesh.
     */
    public void updateGeometries(){

        Node geom = doc.getElementsByTagName("library_geometries").item(0);
        Node mesh = getNodeAtDepth(geom.getChildNodes().item(1),3);
        mesh.getFirstChild().setNodeValue(get2DImageMeshString());
    }

    /**
     * Serialises the whole document with a default Transformer. Any failure is logged and rethrown
     * as IllegalStateException with its cause.
     */
    public void writeColladaFile(String path){
        try {

            // write the content into xml file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(path));

            transformer.transform(source, result);

        }catch(Exception e){
            Log.d(TAG,"Unable to write Collada file",e);
            throw new IllegalStateException("Unable to write Collada file", e);
        }
    }


    //Private Functions

    private Node getNodeAtDepth(Node start,int depth){
        // Each step takes the second child (index 1), so the chain must have at least two children
        // at every level.
        for(int i = 0; i < depth; ++i){
            start = start.getChildNodes().item(1);
        }
        return start;
    }

    /**
     * Follows getNextSibling the given number of times, counting text nodes as siblings.
     */
    private Node getNthSibling(Node start, int depth){
        for(int i = 0; i < depth; ++i){
            start = start.getNextSibling();
        }
        return start;
    }

    /**
     * Joins the cubeSeq triples scaled per axis, separated by single spaces with none at the end.
     * With dimensions {10, 5, 8}, the first triple gives "10.0 5.0 0.0".
     */
    private String getVertexMeshString(){

        String mesh = dimensions[0]*cubeSeq[0]+" "+dimensions[1]*cubeSeq[1]+" "+dimensions[2]*cubeSeq[2];

        StringBuilder sb = new StringBuilder(mesh);
        int i = 1;
        for(; i < (cubeSeq.length/3); ++i){
            mesh = " "+dimensions[0]*cubeSeq[(i*3)]+" "+dimensions[1]*cubeSeq[(i*3)+1]+" "+dimensions[2]*cubeSeq[(i*3)+2];
            sb.ensureCapacity(sb.length()+mesh.length());
            sb.append(mesh);
        }
        return sb.toString();
    }

    /**
     * Same scheme as getVertexMeshString over imageSeqFlat's eight vertices.
     */
    private String get2DImageMeshString(){

        String mesh = dimensions[0]*imageSeqFlat[0]+" "+dimensions[1]*imageSeqFlat[1]+" "+dimensions[2]*imageSeqFlat[2];

        StringBuilder sb = new StringBuilder(mesh);
        int i = 1;
        for(; i < (imageSeqFlat.length/3); ++i){
            sb.append(" "+dimensions[0]*imageSeqFlat[(i*3)]+" "+dimensions[1]*imageSeqFlat[(i*3)+1]+" "+dimensions[2]*imageSeqFlat[(i*3)+2]);
        }
        return sb.toString();
    }

    /**
     * Same scheme over imageSeq's four vertices.
     */
    private String getImageMeshString(){

        String mesh = dimensions[0]*imageSeq[0]+" "+dimensions[1]*imageSeq[1]+" "+dimensions[2]*imageSeq[2];

        StringBuilder sb = new StringBuilder(mesh);
        int i = 1;
        for(; i < (imageSeq.length/3); ++i){
            sb.append(" "+dimensions[0]*imageSeq[(i*3)]+" "+dimensions[1]*imageSeq[(i*3)+1]+" "+dimensions[2]*imageSeq[(i*3)+2]);
        }
        return sb.toString();
    }

    /**
     * Copies each facade image into a grey canvas scaled to the tallest facade's height.
     */
    public void resizeImages(Map<Facade.Order,Facade> images){

        // The tallest facade sets the target height for every image.
        double maxHeight = findMaxHeight(images.values());

        for(Facade i: images.values()){
            ImageHelper.decodeBitmap(i.getImageName(), 4);
            Mat prescaledImage = Highgui.imread(i.getImageName());
            Size prescaledSize = prescaledImage.size();
            // A facade at half the maximum height gets a factor of 2, so a 100-row image gets a
            // 200-row canvas.
            double scaleFactor = maxHeight/i.getHeight();
            Size scaledSize = new Size(prescaledSize.width,prescaledSize.height*scaleFactor);

            Mat scaledImage = new Mat(scaledSize, CvType.CV_8UC3, new Scalar(127,127,127));

            // The canvas rows added by scaling; adding them to the row index places the copied
            // pixels in the lower part of the canvas.
            int offSet = (int) (scaledSize.height - prescaledSize.height);

            for(int x = 1; x < prescaledSize.width-1; ++x){
                for(int y = 1; y < prescaledSize.height-1; ++y){
                    Log.d(TAG,"scaledImage.put("+y+(offSet-1)+", "+x+", "+prescaledImage.get(y, x)+");");
                    scaledImage.put(y+offSet-1, x, prescaledImage.get(y, x));
                }
            }
            scaledImage.release();
            prescaledImage.release();
        }
    }

    /**
     * Returns 0 for an empty collection and never returns a negative value.
     */
    public double findMaxHeight(Collection<Facade> images){
        double max = 0.;
        for(Facade f: images){
            if(f.getHeight() > max) max = f.getHeight();
        }
        return max;
    }
}
