package com.norvatra.spike.app.models;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Xml;

import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.serialisers.SpikeCaptureJSONSerialiser;
import com.norvatra.spike.app.serialisers.XMLSerializable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SpikeCapture represents an entire SPIKE capture and consists of a number of
 * {@link SpikeStep} and {@link SpikeMeasurement} instances.
 */
public class SpikeCapture implements XMLSerializable {

    public static final String ANALYTICS_TYPE_PHOTO_MEASURE = "PhotoMeasure";

    public static final int FIRST_STEP = 0;
    public static final int SECOND_STEP = 1;

    private static final String TAG = SpikeCapture.class.getSimpleName();

    private static final String XML_NAMESPACE = "";

    private static final Charset UTF_8_CHARSET = Charset.forName("UTF8");

    private static final String UNKNOWN_IMAGE_ID = "";

    private static final String XML_ATTRIBUTE_IMAGEID = "imageid";
    private static final String XML_ATTRIBUTE_CAPTUREID = "captureid";
    private static final String XML_ATTRIBUTE_TYPE = "type";
    private static final String XML_ATTRIBUTE_DEVICEID = "deviceid";

    private List<SpikeStep> mSpikeSteps = new ArrayList<SpikeStep>();

    private String mDeviceId;

    private String mCaptureUUID;

    private List<SpikeMeasurement> mSpikeMeasurements = new ArrayList<SpikeMeasurement>();


    private SpikeCaptureType type;

    /** Where the XML metadata for this capture is saved. */
    private File mSpikeXmlFile;

    private Date mCreatedTimestamp = new Date();

    private File mCaptureFolder;


    /**
     * A new capture gets a random UUID, which later names its folder on first save.
     */
    public SpikeCapture(SpikeCaptureType type) {
        this.type = type;
        this.mCaptureUUID = UUID.randomUUID().toString();
    }

    /**
     * Creates a {@link SpikeCapture} instance from the folder it was saved in.
     *
     * @param captureFolder The saved capture folder.
     */
    public SpikeCapture(File captureFolder) {
        // The metadata file must already exist in the folder, or construction throws before any
        // parsing.
        this.mCaptureFolder = captureFolder;
        this.mSpikeXmlFile = createMetadataFileRepresentation(captureFolder);

        tryPopulateFromMetadata();
    }

    private static File createMetadataFileRepresentation(File file) {
        final String captureXmlFilename = SpikeApplication.getCaptureFileConstants().getCaptureXMLFilename();
        final File metadataFileRepresentation = new File(file.getPath(), captureXmlFilename);

        if (!metadataFileRepresentation.exists()) {
            throw new RuntimeException("Metadata file does not exist");
        }

        return metadataFileRepresentation;
    }

    /**
     * Files are removed one level deep; a nested folder that still holds files will fail to delete
     * and throw, leaving the capture partly deleted. listFiles returns null when the folder cannot
     * be read.
     */
    public void delete() {
        Log.d(TAG, "Deleting " + mCaptureFolder.getPath());
        final File[] files = mCaptureFolder.listFiles();
        for (File file : files) {
            deleteOrThrow(file);
        }

        deleteOrThrow(mCaptureFolder);

        // After deletion the folder is cleared, so later calls that read the folder path or name
        // see null or fail.
        mCaptureFolder = null;
    }

    private void deleteOrThrow(File file) {
        if (!file.delete()) {
            throw new IllegalStateException("Error deleting file: " + file.getName());
        }
    }

    /**
     * Adds a new {@link SpikeStep}.
     *
     * @param spikeStep The {@link SpikeStep} to add.
     */
    public void addStep(SpikeStep spikeStep) {
        mSpikeSteps.add(spikeStep);
    }

    /**
     * Returns a {@link SpikeStep} at given position if one exists.
     *
     * @param position The position of a {@link SpikeStep} (first is zero).
     * @return A {@link SpikeStep} if found or null otherwise
     */
    public SpikeStep getStep(final int position) {
        if(position >= 0 && position < this.mSpikeSteps.size()) {
            return this.mSpikeSteps.get(position);
        }
        return null;
    }

    /**
     * Returns a {@link SpikeStep} with a given ID if one exists.
     *
     * @param stepId The ID of the {@link SpikeStep}.
     * @return A {@link SpikeStep} if found or null otherwise
     */
    public SpikeStep getStepById(final String stepId) {
        SpikeStep resultSpikeStep = null;

        for (SpikeStep spikeStep : mSpikeSteps) {
            // Matches on image identifier; the first step found wins if identifiers repeat.
            if (spikeStep.getImageIdentifier().equals(stepId)) {
                resultSpikeStep = spikeStep;
                break;
            }
        }

        return resultSpikeStep;
    }

    /**
     * Returns the label of a {@link SpikeStep} with a given ID.
     *
     * @param imageIdentifier The ID of the {@link SpikeStep}.
     * @return The step label if a {@link SpikeStep} is found with a given imageIdentifier or null otherwise.
     */
    public String getStepLabelForStep(final String imageIdentifier) {
        for (int i = 0; i < mSpikeSteps.size(); i++) {
            if (mSpikeSteps.get(i).getImageIdentifier().equals(imageIdentifier)) {
                // The label comes from the step's position in the list, not from the step itself,
                // so reordering steps changes its label.
                return SpikeStep.getStepLabelForIndex(i);
            }
        }
        return null;
    }

    /**
     * Adds a new {@link SpikeMeasurement}.
     *
     * @param spikeMeasurement A {@link SpikeMeasurement} to add.
     */
    public void addMeasurement(final SpikeMeasurement spikeMeasurement) {
        this.mSpikeMeasurements.add(spikeMeasurement);
    }

    /**
     * Clears all {@link SpikeMeasurement}s from this instance.
     */
    public void clearMeasurements() {
        mSpikeMeasurements.clear();
    }

    /**
     * Replaces existing {@link SpikeMeasurement}s with the ones provided.
     */
    public void setMeasurements(final List<SpikeMeasurement> newMeasurements) {
        // The given list is copied, so later changes by the caller do not affect this capture.
        mSpikeMeasurements = new ArrayList<SpikeMeasurement>(newMeasurements);
    }

    public List<SpikeMeasurement> getSpikeMeasurements() {
        // Returns a copy; changing it does not change the stored measurements.
        return new ArrayList<SpikeMeasurement>(mSpikeMeasurements);
    }

    /**
     * Returns all {@link SpikeMeasurement} with a given {@link SpikeMeasurementType}.
     *
     * @param measurementType Measurement type to look for
     * @return A list of {@link SpikeMeasurement} instances with a given {@link SpikeMeasurementType}.
     */
    public List<SpikeMeasurement> getSpikeMeasurementsOfType(SpikeMeasurementType measurementType) {
        final List<SpikeMeasurement> list = new ArrayList<SpikeMeasurement>();
        for (SpikeMeasurement spikeMeasurement : getSpikeMeasurements()) {

            if (spikeMeasurement.getType() == measurementType) {
                list.add(spikeMeasurement);
            }
        }
        return list;

    }

    public SpikeMeasurement getMeasurement(int position) {
        if(position >= 0 && position < this.mSpikeMeasurements.size()) {
            return this.mSpikeMeasurements.get(position);
        }
        return null;
    }

    public List<SpikeStep> getSpikeSteps() {
        return new ArrayList<SpikeStep>(mSpikeSteps);
    }

    /**
     * Returns path to media folder of the capture or null if there is no media folder set.
     */
    public String getCaptureFolderPath() {
        return mCaptureFolder == null ? null : mCaptureFolder.getPath();
    }

    /**
     * Saves the capture to a given location
     *
     * @param rootStorageFolder location to save the capture to.
     * @throws IllegalStateException Required attributes are missing or the XML could not be written.
     */
    public void save(File rootStorageFolder) throws IllegalArgumentException, IllegalStateException, IOException {
        // Order matters: validation runs before any folder is made, and the folder must exist
        // before the XML file path is built inside it.
        Log.d(TAG, "save: rootStorageFolder " + rootStorageFolder);
        validateRequiredAttributes();
        ensureOutputDirectory(rootStorageFolder);
        ensureOutputSpikeXMLFile();
        serializeAsXML();
        Log.d(TAG, "Wrote to " + mSpikeXmlFile.getPath());
    }

    private void validateRequiredAttributes() {
        for (SpikeStep spikeStep : getSpikeSteps()) {
            spikeStep.validateRequiredAttributes();
        }
    }


    private void ensureOutputSpikeXMLFile() {
        // An existing metadata file is reused and overwritten in place.
        if ((mSpikeXmlFile == null) || !mSpikeXmlFile.exists()) {
            this.mSpikeXmlFile = new File(mCaptureFolder, SpikeApplication.getCaptureFileConstants().getCaptureXMLFilename());
        }
    }

    private File ensureOutputDirectory(File rootStorageFolder) throws IOException {
        // A capture loaded from disk or saved before keeps its folder, so saving again never makes
        // a second folder.
        if ((mCaptureFolder != null) && mCaptureFolder.isDirectory()) {
            return mCaptureFolder;
        }

        mCaptureFolder = new File(rootStorageFolder, getCaptureUUID() + SpikeApplication.getCaptureFileConstants().getCaptureFolderSuffix());

        // Refuses to reuse a folder name from the same UUID, keeping one capture per folder.
        if (mCaptureFolder.exists()) {
            throw new IOException("Capture folder " + mCaptureFolder.getName() + " already exists.");
        }

        if (!mCaptureFolder.mkdir()) {
            throw new IOException("Spike directory not created.");
        }
        return mCaptureFolder;
    }

    public JSONObject toJSON() throws JSONException {
        return new SpikeCaptureJSONSerialiser().serialise(this);
    }

    private void serializeAsXML() {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(mSpikeXmlFile);
            // All write failures are rethrown as IllegalStateException, matching the contract
            // documented on save.
            serializeXML(Xml.newSerializer(), fileOutputStream, createSpikeTimestamp());
        } catch (Exception exception) {
            Log.e(TAG, "Error writing xml", exception);
            throw new IllegalStateException(exception);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ioException) {
                    Log.e(TAG, "Error closing stream", ioException);
                }
            }
        }
    }

    @Override
    public void serializeXML(XmlSerializer serializer, OutputStream outputStream, SpikeTimestamp spikeTimestamp) throws IOException {
        /*
        XML should look like this:

        <savag type="SAVAG_2015_v1">
            <capture imageid="IMG_002" captureid="5c98528b-11c9-44f0-b067-dc0e7935d53f" deviceid="<...>" timestamp="yyyy-MM-dd'T'HH:mm:ss.SSS" >
                <steps>
                    <step timestamp="yyyy-MM-dd'T'HH:mm:ss.SSS" imageid="IMG_002">
                        <images>
                            <image file="IMG_002_1.jpg" timestamp="yyyy-MM-dd'T'HH:mm:ss.SSS" />
                            <image file="IMG_002_1-1-smocked.jpg" timestamp="yyyy-MM-dd'T'HH:mm:ss.SSS" />
                        </images>
                        <camera> ... </camera>
                        <data> ... </data>
                    </step>
                </steps>
                <measurements>
                    <measurement type="UNKNOWN" timestamp="yyyy-MM-dd'T'HH:mm:ss.SSS">
                        <value units="m">1.234</value>
                    </measurement>
                </measurements>
                <images>
                    <image file="IMG_003_a (sparse).jpg" originalfile="IMG_003_a.jpg" timestamp="yyyy-MM-dd'T'HH:mm:ss.SSS" />
                </images>
            </capture>
        </savag>
         */

        serializer.setOutput(outputStream, "UTF-8");
        // Writes a standalone UTF-8 document; the encoding must match the UTF-8 charset used when
        // reading back in spikeXMLFileInputSource.
        serializer.startDocument(null, true);

        serializer.startTag(XML_NAMESPACE, SpikeApplication.getCaptureFileConstants().getCaptureXMLRoot())
                .attribute(XML_NAMESPACE, XML_ATTRIBUTE_TYPE, type.getXMLTagValue())
                .attribute(XML_NAMESPACE, "xmlns", "")
                .attribute(XML_NAMESPACE, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance")
                .attribute(XML_NAMESPACE, "xsi:schemaLocation", SpikeApplication.getCaptureFileConstants().getCaptureXMLSchemaLocation());

        serializer
                .startTag(XML_NAMESPACE, "capture")
                .attribute(XML_NAMESPACE, XML_ATTRIBUTE_IMAGEID, findRepresentativeImageID())
                .attribute(XML_NAMESPACE, XML_ATTRIBUTE_CAPTUREID, getCaptureUUID());

        if (SpikeApplication.isSMP()) {
            // The deviceid attribute is written only in SMP mode, and as an empty string when no
            // device id is set.
            serializer.attribute(XML_NAMESPACE, XML_ATTRIBUTE_DEVICEID, (getDeviceId() != null) ? getDeviceId() : "");
        }

        // The timestamp attribute must be added before any child tag starts, since the serializer
        // accepts attributes only on the open tag.
        spikeTimestamp.writeTimestampAttribute(serializer);

        serializeStepsForCapture(serializer, outputStream, spikeTimestamp);
        serializeMeasurementsForCapture(serializer, outputStream, spikeTimestamp);
        // Images are written after steps and measurements, so the images section follows both in
        // the document.
        serializeImagesForCapture(serializer);

        serializer.endTag(XML_NAMESPACE, "capture").
                endTag(XML_NAMESPACE, SpikeApplication.getCaptureFileConstants().getCaptureXMLRoot()).
                endDocument();
    }

    public SpikeTimestamp createSpikeTimestamp() {
        return new SpikeTimestamp(mCreatedTimestamp);
    }

    private void serializeImagesForCapture(XmlSerializer serializer) throws IOException {
        serializer.startTag(XML_NAMESPACE, "images");

        for(SpikeStep step : mSpikeSteps)
            step.serializeImages(serializer);

        serializer.endTag(XML_NAMESPACE, "images");
    }

    private void serializeStepsForCapture(XmlSerializer serializer, OutputStream outputStream, SpikeTimestamp spikeTimestamp) throws IOException {
        serializer.startTag(XML_NAMESPACE, "steps");

        for(SpikeStep step : mSpikeSteps)
            step.serializeXML(serializer, outputStream, spikeTimestamp);

        serializer.endTag(XML_NAMESPACE, "steps");
    }

    private void serializeMeasurementsForCapture(XmlSerializer serializer, OutputStream outputStream, SpikeTimestamp spikeTimestamp) throws IOException {
        serializer.startTag(XML_NAMESPACE, "measurements");
        // todo: find correct image id here
        serializer.startTag(XML_NAMESPACE, XML_ATTRIBUTE_IMAGEID).text("0").endTag(XML_NAMESPACE, XML_ATTRIBUTE_IMAGEID);

        for(SpikeMeasurement measurement : mSpikeMeasurements)
            measurement.serializeXML(serializer, outputStream, spikeTimestamp);

        serializer.endTag(XML_NAMESPACE, "measurements");
    }

    private void tryPopulateFromMetadata() {
        try {
            Log.d(TAG, "tryPopulateFromMetadata: mSpikeXmlFile: " + mSpikeXmlFile + " " + mSpikeXmlFile.exists());

            if (mSpikeXmlFile.exists())
                Log.d(TAG, "tryPopulateFromMetadata: contents: "  + FileUtils.readFileToString(mSpikeXmlFile));

            populateFromMetadata();
            return;
        }
        catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    private void populateFromMetadata() throws SAXException, IOException, ParserConfigurationException {
        Element metadataXmlRootElement = DocumentBuilderFactory
                .newInstance()
                .newDocumentBuilder()
                .parse(spikeXMLFileInputSource())
                .getDocumentElement();

        this.type = SpikeCaptureType.deserializeXML(metadataXmlRootElement.getAttribute(SpikeCapture.XML_ATTRIBUTE_TYPE));

        final NodeList capturesList = metadataXmlRootElement.getElementsByTagName("capture");
        final Element captureElement = (Element)capturesList.item(0);

        // The creation time comes from the timestamp attribute of the capture element.
        this.mCreatedTimestamp = new Date(SpikeTimestamp.parse(captureElement).getTime());
        this.mCaptureUUID = captureElement.getAttribute(SpikeCapture.XML_ATTRIBUTE_CAPTUREID);
        // getAttribute returns an empty string, not null, when deviceid is absent, so a loaded
        // capture never has a null device id.
        this.mDeviceId = captureElement.getAttribute(SpikeCapture.XML_ATTRIBUTE_DEVICEID);

        NodeList steps = captureElement.getElementsByTagName("step");
        // getElementsByTagName searches all descendants, so this list holds every image element
        // under the capture, both inside steps and in the capture-level images section; each step
        // receives the whole list.
        NodeList images = captureElement.getElementsByTagName("image");
        for(int index = 0; index < steps.getLength(); index++) {
            addStep(SpikeStep.deserialize((Element)steps.item(index), images, mCaptureFolder));
        }

        // Also a descendant search, so measurement elements found anywhere under the capture are
        // loaded.
        NodeList measurements = captureElement.getElementsByTagName("measurement");
        for(int index = 0; index < measurements.getLength(); index++)
            addMeasurement(SpikeMeasurement.deserializeXML((Element) measurements.item(index)));
    }

    private InputSource spikeXMLFileInputSource() throws IOException {
        return new InputSource(new StringReader(FileUtils.readFileToString(mSpikeXmlFile, UTF_8_CHARSET)));
    }


    /**
     * Wraps each svg element's body in a CDATA section so its markup is kept as text; an svg tag
     * with attributes is not matched.
     */
    public String appendCDATAHack(String svg) {
        return svg.replaceAll("<svg>", "<svg><![CDATA[").replaceAll("</svg>", "]]></svg>");
    }

    /**
     * <p>
     *     Returns textual content of the XML metadata file.
     * </p>
     *
     * @return Textual content of the metadata XML file.
     */
    public String getSpikeXmlFileContents() {
        // An empty string is returned when the file cannot be read, so callers cannot tell a read
        // error from an empty file.
        String contents = "";
        try {
            contents = FileUtils.readFileToString(mSpikeXmlFile);
        } catch (IOException e) {
            Log.e(TAG, "getSpikeXmlFileContents: ", e);
        }
        return contents;
    }

    /**
     * <p>
     *     Returns date and time when the capture was first created.
     * </p>
     *
     * @return A {@link Date} in which the capture was first created.
     */
    public Date getCreatedTimestamp() {
        return (mCreatedTimestamp == null)? null : new Date(mCreatedTimestamp.getTime());
    }

    /**
     * <p>
     *     Returns the net area of this capture.
     * </p>
     *
     * @return The net area of this capture.
     */
    public double getMeasuredArea() {
        // Net area is the summed MAIN areas minus the summed CUTOUT areas; MAIN 10.0 and cutouts
        // 1.5 and 0.5 give 8.0.
        return getMainArea() - getCutoutArea();
    }

    /**
     * <p>
     *     Returns area inside the spike window without including any cutouts.
     * </p>
     *
     * @return Area of a spike window.
     */
    public double getMainArea() {
        double area = 0;
        for (SpikeMeasurement spikeMeasurement : getSpikeMeasurements()) {
            switch(spikeMeasurement.getType()) {
            case MAIN:
                area += spikeMeasurement.getArea();
                break;
            }
        }
        return area;
    }

    /**
     * <p>
     *     Returns whether a spike window is a quadrilateral shape.
     * </p>
     *
     * @return Whether a spike window is a quadrilateral shape.
     */
    public boolean isAreaQuadrilateral() {
        for (SpikeMeasurement spikeMeasurement : getSpikeMeasurements()) {
            switch(spikeMeasurement.getType()) {
            case MAIN:
                // Only the first MAIN measurement is checked; any later MAIN measurements are
                // ignored.
                return spikeMeasurement.isQuadrilateral();
            }
        }

        return false;
    }

    /**
     * <p>
     *     Returns the total area of the cutout measurements of this capture.
     * </p>
     *
     * @return Area of the capture's cut out bits.
     */
    public double getCutoutArea() {
        double result = 0;
        for (SpikeMeasurement measurement : getSpikeMeasurements()) {
            switch(measurement.getType()) {
            case CUTOUT:
                result += measurement.getArea();
                break;
            }
        }
        return result;
    }

    /**
     * <p>
     *     Returns a boolean flag indicating whether there is an "alignment" measurement
     *     about this capture.
     * </p>
     *
     * @return True iff there is an "alignment" measurement about this capture
     */
    public boolean hasAlignmentMeasurement() {
        for (SpikeMeasurement measurement :getSpikeMeasurements()) {
            if (measurement.getType() == SpikeMeasurementType.ALIGNMENT) {
                return true;
            }
            else {
                continue;
            }
        }

        return false;
    }

    /**
     * <p>
     *     Returns total point-to-point distance of this capture.
     *     This excludes any point-to-point from the "alignment" measurement.
     * </p>
     *
     * @return total point-to-point distance of this capture.
     */
    public double getTotalPointToPointDistance() {
        double totalDistance = 0;

        for (SpikeMeasurement measurement :getSpikeMeasurementsOfType(SpikeMeasurementType.POINT_TO_POINT)) {
            // The cast assumes every POINT_TO_POINT measurement is a SpikePointToPointMeasurement,
            // and throws ClassCastException otherwise.
            totalDistance += ((SpikePointToPointMeasurement)measurement).getPointToPointDistance();
        }

        return totalDistance;
    }

    public SpikeStep getFirstStepOrNull() {
        return getStep(FIRST_STEP);
    }

    public SpikeStep getSecondStep() {
        return getStep(SECOND_STEP);
    }

    private String findRepresentativeImageID() {
        final SpikeStep firstSpikeStepOrNull = getFirstStepOrNull();

        // A capture with no steps is written with an empty imageid attribute.
        return firstSpikeStepOrNull != null ? firstSpikeStepOrNull.getImageIdentifier() : UNKNOWN_IMAGE_ID;
    }

    public File getShareImageFile() {
        final SpikeStep step = getFirstStepOrNull();

        if (step != null) {
            // Prefers the composite image and falls back to the step's plain image path.
            return (step.getCompositeImagePath() != null) ? new File(step.getCompositeImagePath()) : new File(step.getImagePath());
        } else {
            return null;
        }
    }

    public Bitmap getCompositeImage() {
        final SpikeStep step = getFirstStepOrNull();
        return step != null ? step.getCompositeImage() : null;
    }

    public Bitmap getLowResolutonCompositeImage() {
        final SpikeStep step = getFirstStepOrNull();
        return step != null ? step.getLowResolutionCompositeImage() : null;
    }

    public Bitmap getRepresentativeImageThumbnail() {
        final SpikeStep step = getFirstStepOrNull();

        return step != null ? step.getRepresentativeImageThumbnail() : null;
    }

    public String getRepresentativeImageThumbnailPath() {
        final SpikeStep step = getFirstStepOrNull();

        return step != null ? step.getRepresentativeImageThumbnailPath() : null;
    }

    public SpikeLocation getRepresentativeTargetLocation() {
        final SpikeStep step = getFirstStepOrNull();
        // Assumes a step always has spike data; a null value would throw here.
        return step != null ? step.getSpikeData().getTargetLocation() : null;
    }

    public SpikeLocation getRepresentativeLocalLocation() {
        final SpikeStep step = getFirstStepOrNull();
        return step != null ? step.getSpikeData().getLocalLocation() : null;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getCaptureUUID() {
        return mCaptureUUID;
    }

    public String getCaptureFolderName() {
        // Throws NullPointerException for a capture that has no folder yet or has been deleted.
        return mCaptureFolder.getName();
    }

    public List<File> listFiles() {
        File[] filesArray = mCaptureFolder.listFiles();
        // listFiles returns null for an unreadable folder, which makes Arrays.asList throw. The
        // returned list has a fixed size.
        List<File> files = Arrays.asList(filesArray);
        return files;
    }

    public void setCaptureUUID(String mCaptureUUID) {
        this.mCaptureUUID = mCaptureUUID;
    }

    public void updateTimestamp(Date date) {
        // The date is stored without copying, so later changes to it by the caller alter this
        // capture's timestamp.
        mCreatedTimestamp = date;
    }

    public SpikeCaptureType getCaptureType() {
        return type;
    }

    public String getAnalyticsCaptureType() {
        return ANALYTICS_TYPE_PHOTO_MEASURE;
    }
}
