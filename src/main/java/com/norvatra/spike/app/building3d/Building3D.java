/*
 * Turns a list of photo-measure captures into a KMZ archive that models a building in 3D. build
 * takes the first step and first measurement of each capture, derives a window ratio and a
 * FacadeAlignment, perspective-transforms the step image and wraps the results in a Facade. The
 * facades then pass through three steps: buildCollada orders them and writes models/output.dae
 * under the external cache, buildKML writes doc.kml referring to that model, and createKMZ zips
 * images, model and KML into the internal cache. These steps must run in this order, because
 * buildCollada sets modelDir and the Collada paths that the later steps read.
 */
package com.norvatra.spike.app.building3d;

import android.content.Context;
import android.util.Log;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.models.SpikeCameraData;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.models.SpikeLocation;
import com.norvatra.spike.app.models.SpikeMeasurement;
import com.norvatra.spike.app.models.SpikePhotoMeasureMeasurement;
import com.norvatra.spike.app.models.SpikeStep;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Building3D {

    private static String TAG = Building3D.class.getSimpleName();

    private final String MODELS_DIR = "models";
    private final String COLLADA_OUTPUT = "output.dae";

    private final String TEMPLATE_DIR = "building3d";
    private final String COLLADA_TEMPLATE = TEMPLATE_DIR + File.separator + "MultipleFacesTemplate.dae";
    private final String KML_TEMPLATE = TEMPLATE_DIR + File.separator + "modeltemplate.kml";
    private final String KML_OUTPUT = "doc.kml";

    /**
     * Public export constants; createKMZ combines the prefix, path and suffix into names like
     * "Spike 3D <seconds>.kmz" under the internal cache's /exports/generated.
     */
    public static final String EXPORT_FILE_NAME_PREFIX = "Spike 3D";
    public static final String EXPORT_PATH = "/exports/generated";
    public static final String EXPORT_FILE_SUFFIX = "kmz";
    public static final String KMZ_MIME_TYPE = "application/zip";

    /**
     * All three are set only by buildCollada. Until it runs they are null, so buildKML would pass
     * a null model path and createKMZ would throw NullPointerException on modelDir.
     */
    private File modelDir;
    private String colladaFileNamePath;
    private String colladaFileNamePathForKml;

    private final Context mContext;

    /**
     * Index of the next facade. It is passed to the transformer and later bounds the
     * TRANSFORM_0.jpg to TRANSFORM_<n-1>.jpg names that createKMZ reads. build does not reset it,
     * so it keeps counting across calls on the same instance.
     */
    int facadeCounter = 0;

    /**
     * Loads the native OpenCV library on every construction; System.loadLibrary does nothing on
     * repeat loads in the same class loader and throws UnsatisfiedLinkError if the library is
     * absent.
     */
    public Building3D(Context context) {
        mContext = context;
        System.loadLibrary("opencv_java");
    }

    /**
     * A null capture, a non-PHOTO_MEASURE capture or a capture with no measurements throws a
     * localized IllegalArgumentException, and buildCollada is never reached. A null descriptor
     * throws NullPointerException instead.
     */
    public String build(List<SpikeCaptureDescriptor> descriptors) throws RuntimeException {

        List<Facade> facades = new ArrayList<>();

        PerspectiveTransformer perspectiveTransformer = new PerspectiveTransformer();

        for (SpikeCaptureDescriptor captureDescriptor : descriptors) {
            SpikeCapture spikeCapture = captureDescriptor.getSpikeCapture();

            if (spikeCapture == null || !spikeCapture.getCaptureType().equals(SpikeCaptureType.PHOTO_MEASURE)) {
                throwInvalidArguments();
            }

            SpikeStep step = spikeCapture.getStep(0);

            SpikeData spikeData = step.getSpikeData();
            // Initialised to null only because the compiler cannot see that throwInvalidArguments
            // always throws; at runtime the catch below never continues with a null measurement.
            SpikeMeasurement measurement = null;
            try {
                measurement = spikeCapture.getSpikeMeasurements().get(0);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, e.getMessage(), e);
                throwInvalidArguments();
            }
            // A first measurement that is not a SpikePhotoMeasureMeasurement fails here with
            // ClassCastException, not with the localized argument error.
            SpikePhotoMeasureMeasurement photoMeasurement = (SpikePhotoMeasureMeasurement) measurement;

            List<Double> dimensions = measurement.getDimensions();
            double windowWidth = 0, windowHeight = 0, windowRatio = 0;

            // With fewer than two dimensions, width, height and ratio all stay 0. Example:
            // dimensions [3.0, 1.5] give width 3.0, height 1.5 and ratio 2.0, while a height of 0
            // leaves the ratio at 0 instead of dividing by zero.
            if (dimensions.size() > 1) {
                windowWidth = dimensions.get(0);
                windowHeight = dimensions.get(1);

                if (windowHeight != 0) {
                    windowRatio = windowWidth / windowHeight;
                }
            }


            SpikeCameraData cameraData = step.getCameraData();

            SpikeLocation targetLocation = spikeData.getTargetLocation();

            FacadeAlignment align = new FacadeAlignment(photoMeasurement.getAlignmentPoints(), cameraData.getCaptureHorizontalViewAngle(),
                    cameraData.getCaptureVerticalViewAngle(), cameraData.getResolutionWidth(), cameraData.getResolutionHeight(),
                    spikeData.getTrueBearing(), spikeData.getLaserDistance());

            // facadeCounter is the same index that createKMZ later uses when it looks up
            // TRANSFORM_<i>.jpg in modelDir.
            String transformedImage = perspectiveTransformer.transform(step.getImagePath(),
                    photoMeasurement.getAlignmentPoints(),
                    null,
                    windowRatio,
                    facadeCounter);

            // The facade takes the second dimension first, then the first one.
            Facade facade = new Facade(windowHeight,
                    windowWidth,
                    align.CalculateFacadeBearing(),
                    targetLocation.getLatitude(),
                    targetLocation.getLongitude(),
                    transformedImage,
                    align);

            facades.add(facade);

            // Incremented only after the facade is added, so the counter equals the number of
            // facades this instance has built so far.
            facadeCounter++;

        }

        Map<Facade.Order, Facade> orderedFacades = buildCollada(facades);

        // The returned center holds two values, which createKMZ receives as lat and lng.
        double[] buildingCenter = buildKML(orderedFacades);

        return createKMZ(buildingCenter[0], buildingCenter[1]);

    }

    /**
     * Generates Collada from the provided facades and exports it to filesystem as a .dae format
     * set its modelDir, colladaFileNamePath and colladaFileNamePathForKml
     *
     * @param facades
     * @return Map of facades with orders
     */
    public Map<Facade.Order, Facade> buildCollada(List<Facade> facades) throws RuntimeException {
        InputStream colladaStream;
        try {
            // The template is read from the app's assets; a missing asset is logged and rethrown
            // unchecked, so callers see RuntimeException rather than IOException.
            colladaStream = mContext.getAssets().open(COLLADA_TEMPLATE);
        } catch (IOException ioException) {
            Log.e(TAG, "Error accessing :'" + COLLADA_TEMPLATE + "'");
            throw new RuntimeException(ioException);
        }
        ColladaBuilder colladaBuilder = new ColladaBuilder(colladaStream);
        colladaBuilder.CheckDuplicates(facades);
        Map<Facade.Order, Facade> orderedFacades = null;
        try {
            // Any ordering failure is wrapped in the same way. The cube update below needs this
            // ordered map, so nothing after this line runs on failure.
            orderedFacades = colladaBuilder.orderFacades(facades);
        } catch (Exception exception) {
            Log.e(TAG, "Error while ordering facades", exception);
            throw new RuntimeException(exception);
        }

        //add required default method call for building a cube
        colladaBuilder.updateCube(orderedFacades);

        colladaBuilder.updateDate();

        // create the directory to store the generated Collada file and the transformed images
        modelDir = createModelsDir();
        // Two forms of the same file: the absolute path used for writing it, and the relative
        // models/output.dae that the KML references and that createKMZ uses as the archive entry
        // name.
        colladaFileNamePath = modelDir.getAbsolutePath() + File.separator + COLLADA_OUTPUT;
        colladaFileNamePathForKml = modelDir.getName() + File.separator + COLLADA_OUTPUT;

        //Save it to a file in the models directory
        colladaBuilder.writeColladaFile(colladaFileNamePath);
        return orderedFacades;
    }

    public double[] buildKML(Map<Facade.Order, Facade> orderedFacades) throws RuntimeException {
        try {
            InputStream stream = mContext.getAssets().open(KML_TEMPLATE);
            Kml3DBuildingBuilder kml3DBuildingBuilder = new Kml3DBuildingBuilder(stream);

            // orderFacades must have produced a FRONT entry; without one, frontFacade is null and
            // getAlign throws NullPointerException.
            Facade frontFacade = orderedFacades.get(Facade.Order.FRONT);
            FacadeAlignment align = frontFacade.getAlign();
            double[] buildingCenter = kml3DBuildingBuilder.averageFacadeLocation(orderedFacades);

            // Both the viewing position and the model placement use the averaged center and the
            // front facade's bearing; only the viewing position also uses that facade's target
            // distance.
            kml3DBuildingBuilder.updateViewingPostion(buildingCenter[0], buildingCenter[1], align.getTarget_distance(), frontFacade.getFacadeBearing());
            kml3DBuildingBuilder.updateModel(buildingCenter[0], buildingCenter[1], frontFacade.getFacadeBearing(), colladaFileNamePathForKml);
            // Written to doc.kml in the external cache, the same path createKMZ later reads back
            // as the archive's root entry.
            kml3DBuildingBuilder.writeKmlFile(getOutputKMLFileNamePath());

            return buildingCenter;
        } catch (IOException ioException) {
            Log.e(TAG, "Error accessing :'" + KML_TEMPLATE + "'");
            throw new RuntimeException(ioException);
        }
    }

    public String createKMZ(double lat, double lng) {
        try {
            // The archive goes to the internal cache directory, while the model, images and KML
            // are read from the external cache.
            String outPath = mContext.getCacheDir() + EXPORT_PATH;
            Log.d(TAG, "Trying to export files to: '" + outPath + "'");
            new File(outPath).mkdirs();

            // The timestamp is in whole seconds, and Locale.US keeps its digits ASCII. Example:
            // currentTimeMillis 1234567 gives 1234, so the file is "Spike 3D 1234.kmz". Two
            // exports in the same second share a name, and the later one overwrites the earlier.
            String fileName = String.format(Locale.US, "%s%s%s %d.%s", outPath, File.separator, EXPORT_FILE_NAME_PREFIX, System.currentTimeMillis() / 1000, EXPORT_FILE_SUFFIX);
            try (FileOutputStream dest = new FileOutputStream(fileName);
                 ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                        dest))) {

                // Write the transformed images
                String sourcePath = "";
                // Adds one image for each index below facadeCounter. A missing TRANSFORM_<i>.jpg
                // throws FileNotFoundException, which leads to the partial archive being deleted
                // below.
                for (int i = 0; i < facadeCounter; i++) {
                    String file = "TRANSFORM_" + i + ".jpg";
                    Log.d("Compress", "Adding: " + file);

                    //Read file from the models directory -- as images saved previously
                    sourcePath = modelDir.getAbsolutePath() + File.separator + file;
                    String imageFileNamePathForKml = modelDir.getName() + File.separator + file;

                    Log.d(TAG, "Adding: " + file);
                    writeFileToZip(sourcePath, imageFileNamePathForKml, out);
                }

                // Write the collada file
                sourcePath = modelDir.getAbsolutePath() + File.separator + COLLADA_OUTPUT;
                // Holds the same value as the colladaFileNamePathForKml field set in buildCollada;
                // it is recomputed here and shadows that field.
                String colladaFileNamePathForKml = modelDir.getName() + File.separator + COLLADA_OUTPUT;

                Log.d(TAG, "Adding: " + colladaFileNamePathForKml);
                writeFileToZip(sourcePath, colladaFileNamePathForKml, out);

                //Read file from external cache -- as KML saved previously
                sourcePath = SpikeApplication.getAppContext().getExternalCacheDir().getAbsolutePath() + File.separator + KML_OUTPUT;

                Log.d(TAG, "Adding: " + KML_OUTPUT);
                // doc.kml is stored at the archive root, while the images and the model sit under
                // the models directory name, which matches the relative path written into the KML.
                writeFileToZip(sourcePath, KML_OUTPUT, out);
                // Closing the zip stream finishes the archive. An IOException on any earlier entry
                // skips this close; the streams are still closed and the incomplete file is removed.
                out.close();

                return fileName;
            } catch (IOException e) {
                new File(fileName).delete();
                throw e;
            }

        } catch (IOException ioException) {
            // Every IOException from creating the archive, writing entries or the rethrow above
            // ends here and is wrapped as a RuntimeException.
            Log.e(TAG, ioException.getMessage(), ioException);
            throw new RuntimeException(ioException);
        }
    }

    /**
     * Reads from a file, and adds to the ZipOutputStream
     * @throws IOException
     */
    private void writeFileToZip(String sourcePath, String entryName, ZipOutputStream out)
            throws IOException {
        BufferedInputStream origin;
        // Copies in 2048-byte chunks. The entry is left open and is closed by the next
        // putNextEntry or by closing the zip stream.
        byte[] buffer = new byte[2048];
        // A missing source file fails here, before any entry is added for it.
        try (FileInputStream fi = new FileInputStream(sourcePath)) {
            origin = new BufferedInputStream(fi, 2048);

            ZipEntry entry = new ZipEntry(entryName);
            out.putNextEntry(entry);
            int count;

            while ((count = origin.read(buffer, 0, 2048)) != -1) {
                out.write(buffer, 0, count);
            }
            // Closing origin also closes fi, so the later try-with-resources close of fi has no
            // further effect.
            origin.close();
        }
    }

    /**
     * Creates a new folder under the external cache, named from a random UUID plus the
     * capture-folder suffix. Unlike createModelsDir, a false result from mkdirs is treated as
     * failure.
     */
    private File createTemporaryCacheFolder() throws IOException {
        File tempDir = SpikeApplication.getAppContext().getExternalCacheDir();

        File f = new File(tempDir, UUID.randomUUID().toString() + SpikeApplication.getCaptureFileConstants().getCaptureFolderSuffix());

        if (!f.mkdirs()) {
            throw new IOException();
        }

        return f;
    }

    /**
     * Always returns the same models folder, so successive builds write into one directory. mkdirs
     * returns false when the folder already exists, and that result is ignored.
     */
    private File createModelsDir() {
        File tempDir = SpikeApplication.getAppContext().getExternalCacheDir();
        File f = new File(tempDir, MODELS_DIR);
        f.mkdirs();
        return f;
    }

    /**
     * Must stay in step with the doc.kml path that createKMZ builds inline when it reads this file
     * back.
     */
    private String getOutputKMLFileNamePath() {
        return SpikeApplication.getAppContext().getExternalCacheDir().getAbsolutePath() + File.separator + KML_OUTPUT;
    }

    /**
     * Always throws. The message is the localized building3d_alignment_rectangle_missing_error
     * string from resources, and the exception is logged before it is thrown.
     */
    private void throwInvalidArguments() throws IllegalArgumentException {
        IllegalArgumentException e = new IllegalArgumentException(mContext.getString(R.string.building3d_alignment_rectangle_missing_error));
        Log.e(TAG, "Throwing exception for user", e);
        throw e;
    }

}
