/*
 * Writes measurement metadata into the EXIF headers of a capture's JPEG images: the first step's
 * aligned image, the composite image, the second step's aligned image, and an image combining both
 * steps. Each per-step image is opened into the shared mExifInterface field. GPS tags are then set
 * from a step's local and target locations, along with a JSON ImageDescription, and the tags are
 * saved. The setters and getDeviceId all act on whichever image was opened last, so an init method
 * must succeed before any setter runs. The combined image gets only a description, written through
 * its own interface. Missing steps or unreadable files skip that image, and errors are logged
 * rather than thrown.
 */
package com.norvatra.spike.app.utils;

import android.location.Location;
import android.media.ExifInterface;
import android.util.Log;

import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.connection.SpikeBluetoothServiceClient;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.models.SpikeLocation;
import com.norvatra.spike.app.models.SpikeMeasurement;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.utils.activities.NumberHelper;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.math3.fraction.BigFraction;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExifWriter {
    private static final String TAG = ExifWriter.class.getSimpleName();

    /**
     * Extension appended when building the combined image's file name in writeToP2PComboImage.
     */
    private static final String EXT_JPG = ".jpg";
    /**
     * Capture whose steps, measurements and creation time supply every written value;
     * setSpikeCapture replaces it, so one writer can serve several captures.
     */
    private SpikeCapture mSpikeCapture;
    /**
     * Interface for the image currently being edited. Each init method replaces it on success, and
     * every setter and saveExifAttributes write through it. getDeviceId reads the description
     * already stored in it. It is not cleared between images or captures.
     */
    private ExifInterface mExifInterface;

    /**
     * The descriptor must hold a capture, since its UUID is read right away for logging.
     */
    public ExifWriter(SpikeCaptureDescriptor spikeCaptureDescriptor) {
        this.mSpikeCapture = spikeCaptureDescriptor.getSpikeCapture();
        Log.d(TAG, "Created instance for capture: " + mSpikeCapture.getCaptureUUID());
    }

    public void setSpikeCapture(SpikeCaptureDescriptor spikeCapture) {
        mSpikeCapture = spikeCapture.getSpikeCapture();
        Log.d(TAG, "Set capture: " + mSpikeCapture.getCaptureUUID());
    }

    /**
     * Add EXIF metadata to all images associated with the current SpikeCapture.
     */
    public void write() {
        // Order matters: writeToP2PComboImage builds device_id through getDeviceId, which reads
        // whichever image the preceding steps left open in mExifInterface.
        writeToAlignedImage();
        writeToCompositeImage();
        writeToSecondStepImage();
        writeToP2PComboImage();
    }

    /**
     * Add EXIF metadata to first step aligned image.
     */
    private void writeToAlignedImage() {
        // A capture with no first step, or an aligned image that cannot be opened, is skipped.
        if (mSpikeCapture.getFirstStepOrNull() != null && initExifInterfaceForAlignedImage()) {
            SpikeStep alignStep = mSpikeCapture.getFirstStepOrNull();
            SpikeData alignData = alignStep.getSpikeData();
            setExifGpsAttributes(alignData);
            // false leaves out the measurement objects; only the composite image carries them.
            setImageDescriptionAttribute(mSpikeCapture.getFirstStepOrNull(), false);
            saveExifAttributes();
        }
    }

    /**
     * Add EXIF metadata to second step aligned image.
     */
    private void writeToSecondStepImage() {
        // Returns false both when there is no second step and when its aligned image cannot be
        // opened, so the block below runs only once the interface is ready.
        if (!initExifInterfaceForAlignedSecondStep()) {
            return;
        }

        if (mSpikeCapture.getSecondStep() != null) {
            SpikeData secondStepData = mSpikeCapture.getSecondStep().getSpikeData();
            setExifGpsAttributes(secondStepData);
            setImageDescriptionAttribute(mSpikeCapture.getSecondStep(), false);
            saveExifAttributes();
        }

    }

    /**
     * Add EXIF metadata to composite image.
     */
    private void writeToCompositeImage() {
        // Both are needed: the composite file path is read from the first step, and the first
        // step's data supplies the GPS tags.
        if (mSpikeCapture.getCompositeImage() == null || mSpikeCapture.getFirstStepOrNull() == null) {
            return;
        }

        if (!initExifInterfaceForCompositeImage()) {
            return;
        }

        SpikeData alignData = mSpikeCapture.getFirstStepOrNull().getSpikeData();
        setExifGpsAttributes(alignData);

        // true adds one object per capture measurement to the description.
        setImageDescriptionAttribute(mSpikeCapture.getFirstStepOrNull(), true);

        saveExifAttributes();
    }

    /**
     * Tags the image combining both steps with a JSON description: each step's sensor and location
     * data, plus the capture id and the first measurement. Only ImageDescription is written.
     * Nothing happens when either step is missing or the combined file does not exist.
     */
    private void writeToP2PComboImage() {
        SpikeStep firstStepOrNull = mSpikeCapture.getFirstStepOrNull();
        SpikeStep secondStep = mSpikeCapture.getSecondStep();
        if(firstStepOrNull == null || secondStep == null){
            return;
        }
        String imageId1 = firstStepOrNull.getImageIdentifier();
        String imageId2 = secondStep.getImageIdentifier();

        File imagesRootFolder = SpikeApplication.getImagesRootFolder();
        String type = ImageType.ALIGNED.imageTypeSuffix();
        // Both identifiers are concatenated with the aligned suffix, so identifiers "A" and "B"
        // give "AB", then the suffix, then ".jpg", inside the images root folder.
        String comboFileName = imageId1 + imageId2 + type + EXT_JPG;
        File oneTwoFile = new File(imagesRootFolder.getAbsolutePath(), comboFileName);
       
       Log.d(TAG,"writeToP2PComboImage: imageId1 "+imageId1+ " imageId2 "+imageId2+ " 1Plus2 "+oneTwoFile.getAbsolutePath());
        if (!oneTwoFile.exists()) {
            return;
        }
        try{
            JSONArray spikeArray = new JSONArray();
            JSONObject imageOne = getP2PSingleJson(mSpikeCapture.getFirstStepOrNull(), imageId1);
            spikeArray.put(imageOne);
            JSONObject imageTwo = getP2PSingleJson(mSpikeCapture.getSecondStep(), imageId2);
            spikeArray.put(imageTwo);

            JSONObject spikeSpikeArrayContainer = new JSONObject();
            // The finished text has the shape {"Spike_Array":[step one, step two],
            // "P2P":{capture_id, distance, ...}}.
            spikeSpikeArrayContainer.put("Spike_Array", spikeArray);

            JSONObject p2pJson = new JSONObject();
            p2pJson.put("capture_id", mSpikeCapture.getCaptureUUID());


            // Maps keys in the measurement's serialized JSON to the names written under P2P. Three
            // keys pass through unchanged and two gain an underscore, e.g. verticaldistance
            // becomes vertical_distance.
            Map<String, String> measurementAttributeMap = new HashMap<>();
            measurementAttributeMap.put("distance", "distance");
            measurementAttributeMap.put("gradient", "gradient");
            measurementAttributeMap.put("azimuth", "azimuth");
            measurementAttributeMap.put("verticaldistance", "vertical_distance");
            measurementAttributeMap.put("horizontaldistance", "horizontal_distance");

            // Only the first measurement is copied, and with none, P2P holds just capture_id. A
            // serialized measurement lacking any mapped key makes get throw JSONException, which
            // abandons the whole combined write.
            List<SpikeMeasurement> measurements = mSpikeCapture.getSpikeMeasurements();
            if(measurements!=null && !measurements.isEmpty()) {
                SpikeMeasurement firstSpikeMeasurement = measurements.get(0);
                JSONObject measurementJson = firstSpikeMeasurement.serializeJSON();
                Set<String> keys = measurementAttributeMap.keySet();
                for (String key : keys) {
                    String value = measurementAttributeMap.get(key);
                    p2pJson.put(value, measurementJson.get(key));
                }
            }
            spikeSpikeArrayContainer.put("P2P",p2pJson);

            // A separate interface opened on the combined file; mExifInterface stays on the last
            // per-step image.
            ExifInterface exifInterface = new ExifInterface(oneTwoFile.getAbsolutePath());
            exifInterface.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, spikeSpikeArrayContainer.toString());
            exifInterface.saveAttributes();
        } catch(IOException | JSONException e){
            Log.e(TAG, "writeToP2PComboImage: ", e);
        }
    }


    /**
     * Builds one Spike_Array entry from a step: rotation, pitch, roll, accuracy, declination,
     * laser distance, true bearing and both locations. device_id comes from getDeviceId, which
     * reads mExifInterface rather than the combined file.
     */
    private JSONObject getP2PSingleJson(SpikeStep step, String imageId) throws JSONException, IOException {
       
       
        SpikeData stepData = step.getSpikeData();
        SpikeLocation localLocation = stepData.getLocalLocation();
        SpikeLocation targetLocation = stepData.getTargetLocation();

        JSONObject stepDataJSON = new JSONObject();
        stepDataJSON.put("image_id", imageId);
        stepDataJSON.put("rotation",step.getCameraData().getRotation());
        stepDataJSON.put("pitch",stepData.getPitch());
        stepDataJSON.put("device_id", getDeviceId());
        stepDataJSON.put("roll",stepData.getRoll());
        stepDataJSON.put("local_accuracy",stepData.getLocalLocation().getAccuracy());
        stepDataJSON.put("destination_altitude",stepData.getTargetLocation().getAltitude());
        stepDataJSON.put("declination",stepData.getMagneticDeclination());
        stepDataJSON.put("target_distance",stepData.getLaserDistance());
        stepDataJSON.put("destination_latitude",targetLocation.getLatitude());
        stepDataJSON.put("destination_longitude",targetLocation.getLongitude());
        stepDataJSON.put("local_latitude",localLocation.getLatitude());
        stepDataJSON.put("local_longitude",localLocation.getLongitude());
        stepDataJSON.put("local_altitude",localLocation.getAltitude());
        stepDataJSON.put("true_bearing",stepData.getTrueBearing());
        return stepDataJSON;
    }

    /**
     * Adds the same seven per-step fields that buildMeasurementContent puts into its record.
     */
    private void addMeasurementToJson(JSONObject json, SpikeStep step) throws JSONException {
        SpikeData spikeData = step.getSpikeData();
        json.put("rotation",step.getCameraData().getRotation());
        json.put("pitch",spikeData.getPitch());
        json.put("device_id", getDeviceId());
        json.put("roll",spikeData.getRoll());
        json.put("local_accuracy",spikeData.getLocalLocation().getAccuracy());
        json.put("destination_altitude",spikeData.getTargetLocation().getAltitude());
        json.put("declination",spikeData.getMagneticDeclination());

    }

    /**
     * Initialize EXIF interface for image found at first step's composite image path.
     */
    private boolean initExifInterfaceForCompositeImage() {
        boolean success = false;
        // Throws NullPointerException without a first step; writeToCompositeImage checks for one
        // before calling.
        String compositeImagePath = mSpikeCapture.getFirstStepOrNull().getCompositeImagePath();
        try {
            // Opening the file reads its current tags, so later getAttribute calls see what is
            // already stored in the image.
            mExifInterface = new ExifInterface(compositeImagePath);
            Log.d(TAG, "Created EXIF interface for composite image: " + compositeImagePath);
            success = true;
        } catch (IOException e) {
            // On failure the caller skips this image, so the previous image's interface is not
            // written to.
            Log.e(TAG, "Failed to load image for EXIF interface: " + compositeImagePath);
        }
        return success;
    }

    /**
     * Initialize EXIF interface for image found at first step's alignedImage.
     */
    private boolean initExifInterfaceForAlignedImage() {
        boolean success = false;
        // Throws NullPointerException when the capture has no first step; the caller checks first.
        String alignedImagePath = mSpikeCapture.getFirstStepOrNull().getAlignedImage().getImagePath();
        try {
            mExifInterface = new ExifInterface(alignedImagePath);
            Log.d(TAG, "Created EXIF interface for aligned image: " + alignedImagePath);
            success = true;
        } catch (IOException e) {
            Log.e(TAG, "Failed to load image for EXIF interface: " + alignedImagePath);
        }
        return success;
    }

    /**
     * Initialize EXIF interface for image found at second step's alignedImage.
     */
    private boolean initExifInterfaceForAlignedSecondStep() {
        boolean success = false;

        // Without a second step this returns false and leaves mExifInterface untouched.
        SpikeStep secondStep = mSpikeCapture.getSecondStep();
        if (secondStep != null) {
            String alignedImagePath = secondStep.getAlignedImage().getImagePath();
            try {
                mExifInterface = new ExifInterface(alignedImagePath);
                Log.d(TAG, "Created EXIF interface for second step image: " + alignedImagePath);
                success = true;
            } catch (IOException e) {
                Log.e(TAG, "Failed to load image for EXIF interface: " + alignedImagePath);
            }
        }

        return success;
    }

    /**
     * Set the image GPS attributes with capture data.
     *
     * @param spikeData data sources for GPS attributes
     */
    private void setExifGpsAttributes(SpikeData spikeData) {
        // GPS location associated with the image - from the local location
        SpikeLocation localLocation = spikeData.getLocalLocation();
        // GPS location of the target we are trying to measure to
        SpikeLocation targetLocation = spikeData.getTargetLocation();


        // Set GPS latitude value to local location
        mExifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, getLatRefValue(localLocation.getLatitude()));
        // Coordinates are written as unsigned degree, minute and second rationals; the sign
        // survives only in the N/S or E/W reference tag set just before.
        mExifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, formatLatLonDMSRational(localLocation.getLatitude()));

        // Set GPS longitude value to local location
        mExifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, getLonRefValue(localLocation.getLongitude()));
        mExifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, formatLatLonDMSRational(localLocation.getLongitude()));

        // Set GPS altitude value to local location
        mExifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, doubleToRational(localLocation.getAltitude()));

        // Set GPS timestamp when the image was taken
        mExifInterface.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, formatGpsTimestamp(mSpikeCapture.getCreatedTimestamp()));

        // Set image direction to true bearing from local to target location
        mExifInterface.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION, doubleToRational(spikeData.getTrueBearing()));

        // Set the location of the target location (`Dest` means destination)
        mExifInterface.setAttribute(ExifInterface.TAG_GPS_DEST_LATITUDE_REF, getLatRefValue(targetLocation.getLatitude()));
        mExifInterface.setAttribute(ExifInterface.TAG_GPS_DEST_LATITUDE, formatLatLonDMSRational(targetLocation.getLatitude()));
        mExifInterface.setAttribute(ExifInterface.TAG_GPS_DEST_LONGITUDE_REF, getLonRefValue(targetLocation.getLongitude()));
        mExifInterface.setAttribute(ExifInterface.TAG_GPS_DEST_LONGITUDE, formatLatLonDMSRational(targetLocation.getLongitude()));

        // Set the distance from local to target location using the kilometer reference
        mExifInterface.setAttribute(ExifInterface.TAG_GPS_DEST_DISTANCE_REF, "K");
        // Laser distance is treated as metres and converted to a kilometre rational to match the
        // "K" reference.
        mExifInterface.setAttribute(ExifInterface.TAG_GPS_DEST_DISTANCE,
                distancemToRationalKm(spikeData.getLaserDistance()));

        // Set date stamp for when the image was taken
        mExifInterface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP,
                formatGpsDatestamp(mSpikeCapture.getCreatedTimestamp()));

        Log.d(TAG, "Spike data true bearing: " + spikeData.getTrueBearing());
        Log.d(TAG, "Rational Image Direction: " + doubleToRational(spikeData.getTrueBearing()));
    }

    /**
     * Building the description calls getDeviceId before setAttribute runs, so it still sees the
     * image's previous description and keeps any device_id already stored there.
     */
    private void setImageDescriptionAttribute(SpikeStep step, boolean withObjects) {
        String description = buildMeasurementContent(step, withObjects);
        mExifInterface.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, description);
    }

    /**
     * Maps camera rotation to EXIF orientation values: 0 gives "1", -90 gives "6" and 90 gives
     * "8"; any other rotation gives null.
     */
    private String deriveImageOrientation(SpikeCapture spikeCapture) {
        String orientation = null;
        int rotation = spikeCapture.getFirstStepOrNull().getCameraData().getRotation();
        if (rotation == 0) {
            orientation = "1";
        } else if (rotation == -90) {
            orientation = "6";
        } else if (rotation == 90) {
            orientation = "8";
        }
        return orientation;
    }

    /**
     * @param timestamp from capture
     * @return GPS date stamp value, in UTC, created from spikeCapture.createdTimestamp
     */
    private String formatGpsDatestamp(Date timestamp) {
        String gpsDatestamp;
        if (timestamp != null) {
            // Colon-separated year, month and day, the form EXIF uses for GPSDateStamp, taken in
            // UTC.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            gpsDatestamp = simpleDateFormat.format(timestamp);
        } else {
            gpsDatestamp = "";
            Log.e(TAG, "Capture timestamp is null");
        }
        return gpsDatestamp;
    }

    /**
     * Returns GPS time stamp Hours, Minutes and Seconds, in UTC
     *
     * @param timestamp time-stamp
     * @return GPS timestamp
     */
    private String formatGpsTimestamp(Date timestamp) {
        String gpsTimestamp;
        if (timestamp != null) {
            // Hours, minutes and seconds only, in UTC; the date goes separately into the
            // datestamp.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            gpsTimestamp = simpleDateFormat.format(timestamp);
        } else {
            gpsTimestamp = "";
            Log.e(TAG, "Capture timestamp is null");
        }
        return gpsTimestamp;
    }

    /**
     * Converts a distance in meters to a rational value in kilometers.
     *
     * @param distance in meters
     * @return rational kilometer GPS distance attribute value
     */
    private String distancemToRationalKm(double distance) {
        // Get the decimal places for the value
        String distanceString = Double.toString(Math.abs(distance));
        // Counts the digits after the decimal point so both parts can be scaled to whole numbers:
        // 12.5 gives "12.5", index 2, length 4, so one place.
        int decimalIndex = distanceString.indexOf('.');
        double decimalPlaces = distanceString.length() - decimalIndex - 1;

        // Only the place count used abs, so the numerator keeps the sign of distance. The extra
        // factor 1000 in the denominator turns metres into kilometres, so 12.5 becomes 125/10000.
        long firstPart = (long)(distance * Math.pow(10, decimalPlaces));
        long secondPart = (long)(1000*Math.pow(10, decimalPlaces));

        return firstPart + "/" + secondPart;
    }

    /**
     * Returns double data type as String.
     *
     * @param value double value to convert
     * @return rational as String
     */
    private String doubleToRational(double value) {
        // Zero is returned directly as 0/1 instead of going through the fraction approximation.
        if (value == 0) {
            return "0/1";
        }
        // Approximates value by continued fractions to within 2e-10, with at most 100000000
        // iterations; 0.5 gives "1/2" and 45.0 gives "45/1".
        BigFraction bigFraction = new BigFraction(value, .0000000002, 100000000);
        BigInteger numerator = bigFraction.getNumerator();
        BigInteger denominator = bigFraction.getDenominator();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(numerator);
        stringBuilder.append("/");
        stringBuilder.append(denominator);
        Log.d(TAG, "Big fraction: " + stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * GPS latitude and longitude attribute values are specified using:
     *
     * <pre>
     * RATIONAL, "a/b,c/d,e/f", where "a/b" is degrees, "c/d" is minutes, and "e/f" is seconds.
     * </pre>
     *
     * @param value double to be formatted
     * @return new formatted GPS to Rational
     */
    private String formatLatLonDMSRational(double value) {
        // The sign is dropped because callers write it separately as a reference tag.
        double absVal = Math.abs(value);
        // FORMAT_SECONDS yields "degrees:minutes:seconds" with whole degrees and minutes and
        // fractional seconds; 37.5 splits into 37, 30 and 0.
        String location = Location.convert(absVal, Location.FORMAT_SECONDS);
        String[] locationParts = location.split(":");
        String seconds = locationParts[2];
        // The seconds text follows the default locale's number format, so it is parsed back
        // through the helper before becoming a quotient; degrees and minutes get a denominator of
        // 1.
        seconds = NumberHelper.convertToQuotient(NumberHelper.toDoubleFromLocale(seconds));
        return locationParts[0] + "/1," + locationParts[1] + "/1," + seconds;
    }

    /**
     * Returns {"Spike": {...}} holding the step's rotation, pitch, device_id, roll, local
     * accuracy, target altitude and declination, plus an objects array when includeMeasurements is
     * true. JSON errors are logged, and whatever fields were added so far are still returned.
     */
    private String buildMeasurementContent(SpikeStep step, boolean includeMeasurements) {
        JSONObject recordContainer = new JSONObject();
        JSONObject record = new JSONObject();
        JSONArray objects = new JSONArray();

        try {
            SpikeData spikeData = step.getSpikeData();
            record.put("rotation",step.getCameraData().getRotation());
            record.put("pitch",spikeData.getPitch());
            record.put("device_id", getDeviceId());
            record.put("roll",spikeData.getRoll());
            record.put("local_accuracy",spikeData.getLocalLocation().getAccuracy());
            record.put("destination_altitude",spikeData.getTargetLocation().getAltitude());
            record.put("declination",spikeData.getMagneticDeclination());

            if (includeMeasurements) {
                // Each measurement becomes {type, dimensions, area}. One that fails partway is
                // left out, because it is appended to objects only after all its fields are set.
                for (SpikeMeasurement measurement : mSpikeCapture.getSpikeMeasurements()) {
                    try {
                        JSONObject dimensionsObject = new JSONObject();
                        JSONArray dimensionsArray = new JSONArray();
                        
                        dimensionsObject.put("type", deriveObjectTypeString(measurement));
                        
                        for(Double dimension : measurement.getDimensions()){
                            dimensionsArray.put(dimension.doubleValue());
                        }
                        dimensionsObject.put("dimensions", dimensionsArray);
                        dimensionsObject.put("area", measurement.getArea());
                        objects.put(dimensionsObject);

                    } catch (JSONException e) {
                        Log.e(TAG, "Failed to build ImageDescription object array");
                    }
                }
                record.put("objects", objects);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to build JSON object for ImageDescription attribute");
        }

        try {
           recordContainer.put("Spike", record);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to Spike data JSON object for ImageDescription attribute");
        }
        Log.d(TAG, "ImageDescription text:\n" + recordContainer.toString());

        return recordContainer.toString();
    }

    private String deriveObjectTypeString(SpikeMeasurement measurement) {
        String typeString;

        switch (measurement.getType()) {
            case ALIGNMENT:
                typeString = "alignment";
                break;
            case LINE:
                typeString = "line";
                break;
            default: // Default to shape
                typeString = "shape";
                break;
        }

        return typeString;
    }


    /**
     * Writes the tags set so far back to the file. Failures are only logged, so write() carries on
     * with the next image.
     */
    private void saveExifAttributes() {
        try {
            mExifInterface.saveAttributes();
            Log.d(TAG, "Saved EXIF attributes to image for capture: " + mSpikeCapture.getCaptureUUID());
        } catch (IOException e) {
            Log.e(TAG, "Failed to save EXIF attributes to image for capture: " + mSpikeCapture.getCaptureUUID());
        }
    }

    /**
     * Reuses a non-empty device_id found under "Spike" in the current image's description.
     * Otherwise it asks the connected device, and returns "" when no device is connected.
     */
    private String getDeviceId() {
        String serialNumber = "";
        // Reads the description of the image currently open, before any new one is set, so a
        // device_id written earlier is reused.
        String exifImageDescription = mExifInterface.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
        if (exifImageDescription != null) {
            try {
                JSONObject jsonObject = new JSONObject(exifImageDescription);
                // A description without a Spike object or a device_id string throws JSONException,
                // which falls through to asking the connected device.
                serialNumber = jsonObject.getJSONObject("Spike").getString("device_id");
                if (serialNumber != null && !serialNumber.isEmpty()) {
                    Log.d(TAG, "Read existing device serial number from EXIF metadata: " + serialNumber);
                    return serialNumber;
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing device serial number: " + e.getMessage());
            }
        }
        return getConnectedDeviceId();
    }

    private String getConnectedDeviceId() {
        String serialNumber = "";
        SpikeBluetoothServiceClient bluetoothServiceClient =
                ((SpikeApplication) SpikeApplication.getAppContext()).getSpikeBluetoothServiceClient();
        if (bluetoothServiceClient.isConnected()) {
            serialNumber = bluetoothServiceClient.getDeviceSerialNumber();
        } else {
            Log.d(TAG, "No device connected, failed to capture device serial number");
        }
        return serialNumber;
    }

    private String getLatRefValue(double latitude) {
        // Zero counts as north; only negative latitudes give "S".
        return (latitude >= 0) ? "N" : "S";
    }

    private String getLonRefValue(double longitude) {
        // Zero counts as east; only negative longitudes give "W".
        return (longitude >= 0) ? "E" : "W";
    }


}
