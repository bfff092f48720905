/*
 * Converts a photo-measure capture to and from a nested org.json tree whose keys are the public
 * constants below. serialise walks the capture's steps once. It writes one step object per step
 * into capture.steps, appends that step's aligned, composite and thumbnail image records to one
 * flat capture.images array, and then copies each measurement's own JSON. deserialise reads the
 * same layout back, rebuilding each step from its range, orientation, location and camera objects
 * and passing measurements to SpikeMeasurement. serialise stamps every nested record with a single
 * capture timestamp and uses the capture UUID as every image and camera id.
 */
package com.norvatra.spike.app.serialisers;

import com.norvatra.spike.app.cloud.Utils;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.LocationType;
import com.norvatra.spike.app.models.SpikeCameraData;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.models.SpikeLocation;
import com.norvatra.spike.app.models.SpikeMeasurement;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.models.SpikeTimestamp;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpikeCaptureJSONSerialiser implements JSONSerialiser<SpikeCapture> {
    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_IMAGEID = "imageid";
    public static final String KEY_CAPTUREUUID = "captureuuid";
    public static final String KEY_CAPTURE = "capture";
    public static final String KEY_STEPS = "steps";
    public static final String KEY_IMAGES = "images";
    public static final String KEY_MEASUREMENTS = "measurements";
    public static final String KEY_DEVICEID = "deviceId";
    public static final String KEY_RANGE = "range";
    public static final String KEY_DISTANCE = "distance";
    public static final String KEY_ORIENTATION = "orientation";
    public static final String KEY_PITCH = "pitch";
    public static final String KEY_ROLL = "roll";
    public static final String KEY_BEARING = "bearing";
    public static final String KEY_DECLINATION = "declination";
    public static final String KEY_VALUE = "value";
    public static final String KEY_CALIBRATED = "calibrated";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_ALTITUDE = "altitude";
    public static final String KEY_CAMERA = "camera";
    public static final String KEY_RESOLUTION = "resolution";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_OFFSET = "offset";
    public static final String KEY_X = "x";
    public static final String KEY_Y = "y";
    public static final String KEY_CALIBRATION = "calibration";
    public static final String KEY_BASIC = "basic";
    public static final String KEY_HORIZONTAL = "horizontal";
    public static final String KEY_VERTICAL = "vertical";
    public static final String KEY_CALIBRATION_MODEL = "model";
    public static final String KEY_FILENAME = "filename";
    public static final String KEY_ROTATION = "rotation";
    /**
     * Location type names are written as-is by serialise and matched case-sensitively by
     * deserialise, whose enum lookup also needs their upper-cased form to name a LocationType
     * constant.
     */
    public static final String LOCATION_TYPE_TARGET = "target";
    public static final String LOCATION_TYPE_LOCAL = "local";
    public static final String KEY_ALIGNED_IMAGE = "alignedImage";

    public static final String KEY_SVG = "svg";
    public static final String KEY_SVG_POLYGON = "polygon";
    public static final String KEY_SVG_POINTS = "points";
    /**
     * This is the bearing type string that deserialise reads as a true bearing; any other type
     * value, including a differently cased one, yields false.
     */
    public static final String KEY_TRUE = "true";
    public static final String KEY_SVG_GRAPHIC = "g";
    public static final String KEY_SVG_POLYGON_CLASS = "class";
    public static final String KEY_SVG_ALIGNMENT_CLASS = "alignment";
    public static final String KEY_SVG_FACACE_CLASS = "facade";

    // Constants for P2P
    public static final String KEY_AREA = "area";
    public static final String KEY_CIRCUMFERENCE = "circumference";
    /**
     * This is the same string as KEY_DISTANCE, so both constants address the same JSON key.
     */
    public static final String KEY_P2P_DISTANCE = "distance";
    public static final String KEY_P2P_VERTICAL_DISTANCE = "verticaldistance";
    public static final String KEY_P2P_HORIZONTAL_DISTANCE = "horizontaldistance";
    public static final String KEY_P2P_AZIMUTH = "azimuth";
    public static final String KEY_P2P_GRADIENT = "gradient";
    public static final String KEY_P2P_STEP_1 = "stepid1";
    public static final String KEY_P2P_STEP_2 = "stepid2";

    /**
     * Requires captureuuid, timestamp and a capture object holding steps, images and measurements
     * arrays; a missing required key or a wrongly typed value makes org.json throw JSONException,
     * so bad input yields no capture. The type key is never read, and the result is always
     * PHOTO_MEASURE.
     */
    @Override
    public SpikeCapture deserialise(JSONObject captureJSON) throws JSONException {
        SpikeCapture capture = new SpikeCapture(SpikeCaptureType.PHOTO_MEASURE);
        capture.setCaptureUUID(captureJSON.getString(KEY_CAPTUREUUID));
        Date timestamp = SpikeTimestamp.asDate(captureJSON.getString(KEY_TIMESTAMP));
        capture.updateTimestamp(timestamp);

        JSONObject captureData = captureJSON.getJSONObject(KEY_CAPTURE);
        JSONArray spikeSteps = captureData.getJSONArray(KEY_STEPS);
        JSONArray images = captureData.getJSONArray(KEY_IMAGES);

        // getString throws when the key is absent, so a missing deviceId leaves the capture's
        // default in place; serialise's put of a null deviceId drops the key, and this catch
        // tolerates that.
        try {
            capture.setDeviceId(captureData.getString(KEY_DEVICEID));
        } catch (JSONException ex) {
            // deviceId is optional
        }

        for (int i = 0; i < spikeSteps.length(); i++) {
            JSONObject spikeStepJSON = spikeSteps.getJSONObject(i);
            // range, orientation, bearing, camera, resolution, calibration.basic and offset are
            // all required in every step, and the first one missing aborts the whole deserialise.
            JSONObject rangeData = spikeStepJSON.getJSONObject(KEY_RANGE);
            double distance = rangeData.getDouble(KEY_DISTANCE);

            SpikeData spikeData = new SpikeData();
            spikeData.setLaserDistance(distance);

            JSONObject orientationData = spikeStepJSON.getJSONObject(KEY_ORIENTATION);
            JSONObject bearing = orientationData.getJSONObject(KEY_BEARING);
            double bearingAngle = bearing.getDouble(KEY_VALUE);
            // Only the exact lowercase string "true" marks a true bearing, so a type of "True" or
            // any other string gives false.
            boolean isTrueBearing = bearing.getString(KEY_TYPE).equals(KEY_TRUE);

            spikeData.setBearingAndType(bearingAngle, isTrueBearing);
            spikeData.setMagneticDeclination(bearing.getDouble(KEY_DECLINATION));

            double pitch = orientationData.getDouble(KEY_PITCH);
            spikeData.setPitch(pitch);
            double roll = orientationData.getDouble(KEY_ROLL);
            spikeData.setRoll(roll);

            JSONArray spikeLocations = spikeStepJSON.getJSONArray(KEY_LOCATION);

            for (int j = 0; j < spikeLocations.length(); j++) {
                JSONObject spikeLocationJSON = spikeLocations.getJSONObject(j);

                // Locale.ENGLISH keeps upper-casing independent of the device locale, so "target"
                // becomes "TARGET" before the enum lookup; a type naming no LocationType constant
                // makes valueOf throw IllegalArgumentException rather than JSONException.
                SpikeLocation loc = new SpikeLocation(LocationType.valueOf(spikeLocationJSON.getString(KEY_TYPE).toUpperCase(Locale.ENGLISH)));
                loc.setLatitude(spikeLocationJSON.getDouble(KEY_LATITUDE));
                loc.setLongitude(spikeLocationJSON.getDouble(KEY_LONGITUDE));
                loc.setAltitude(spikeLocationJSON.getDouble(KEY_ALTITUDE));

                // The raw type is compared case-sensitively, so an entry typed "Local" passes the
                // enum lookup but goes to neither slot; entries are handled in array order, so
                // with two "target" entries the setter is called with the later one last.
                if (spikeLocationJSON.getString(KEY_TYPE).equals(LOCATION_TYPE_LOCAL)) {
                    spikeData.setLocalLocation(loc);
                } else if (spikeLocationJSON.getString(KEY_TYPE).equals(LOCATION_TYPE_TARGET)) {
                    spikeData.setTargetLocation(loc);
                }
            }

            JSONObject cameraData = spikeStepJSON.getJSONObject(KEY_CAMERA);
            JSONObject resolution = cameraData.getJSONObject(KEY_RESOLUTION);
            JSONObject calibration = cameraData.getJSONObject(KEY_CALIBRATION);
            JSONObject basic = calibration.getJSONObject(KEY_BASIC);

            JSONObject offset = cameraData.getJSONObject(KEY_OFFSET);

            // Model falls back to the empty string and calibrated to false when absent, through
            // optString and optBoolean; every numeric field is required, and getInt truncates a
            // fractional value such as 12.7 to 12.
            SpikeCameraData cameraDataObject = new SpikeCameraData(
                    // Model
                    basic.optString(KEY_CALIBRATION_MODEL),
                    // Width
                    resolution.getInt(KEY_WIDTH),
                    // Height
                    resolution.getInt(KEY_HEIGHT),
                    // Horz
                    basic.getDouble(KEY_HORIZONTAL),
                    // Vert
                    basic.getDouble(KEY_VERTICAL),
                    // x
                    offset.getInt(KEY_X),
                    // y
                    offset.getInt(KEY_Y),
                    // calibrated
                    basic.optBoolean(KEY_CALIBRATED)
            );

            // imageid sits inside the camera object, not at step level, and data written by
            // serialise carries the capture UUID here.
            String imageId = cameraData.getString(KEY_IMAGEID);

            SpikeStep spikeStep = new SpikeStep(spikeData, cameraDataObject, imageId);
            capture.addStep(spikeStep);
        }

        JSONArray measurements = captureData.getJSONArray(KEY_MEASUREMENTS);

        // Parsing of each measurement is left to SpikeMeasurement, and each result is added in
        // array order.
        for (int i = 0; i < measurements.length(); i++) {
            JSONObject measurement = measurements.getJSONObject(i);
            capture.addMeasurement(SpikeMeasurement.deserializeJSON(measurement));
        }

        return capture;
    }

    /**
     * Produces the layout that deserialise reads, calling createSpikeTimestamp once so that every
     * nested timestamp field carries the same string. A step whose spike data, camera data, target
     * or local location, or aligned image is null fails with NullPointerException.
     */
    @Override
    public JSONObject serialise(SpikeCapture capture) throws JSONException {
        JSONObject json = new JSONObject();
        List<SpikeStep> spikeSteps = capture.getSpikeSteps();
        List<SpikeMeasurement> spikeMeasurements = capture.getSpikeMeasurements();

        // Set timestamp of the capture
        SpikeTimestamp timestamp = capture.createSpikeTimestamp();
        String timestampStr = timestamp.asString();
        String captureUUID = capture.getCaptureUUID();

        //Write capture fields
        json.put(KEY_TYPE, SpikeCaptureType.PHOTO_MEASURE.getXMLTagValue());
        json.put(KEY_TIMESTAMP, timestampStr);
        // imageid at capture level and in every camera object is the capture UUID, so all steps of
        // one capture share one image id.
        json.put(KEY_IMAGEID, captureUUID);
        json.put(KEY_CAPTUREUUID, captureUUID);

        JSONObject jsonCapture = new JSONObject();
        jsonCapture.put(KEY_DEVICEID, capture.getDeviceId());
        JSONArray stepsArray = new JSONArray();
        JSONArray imagesArray = new JSONArray();

        // Write steps
        for (SpikeStep step : spikeSteps) {
            JSONObject jsonStep = new JSONObject();
            SpikeData data = step.getSpikeData();
            SpikeCameraData cameraData = step.getCameraData();

            //Write ranges
            JSONObject range = new JSONObject();
            // Range, orientation, camera and both locations reuse the capture timestamp rather
            // than a per-step time; deserialise does not read these nested timestamps.
            range.put(KEY_TIMESTAMP, timestampStr);
            range.put(KEY_DISTANCE, data.getLaserDistance());
            jsonStep.put(KEY_RANGE, range);

            //Write orientation
            JSONObject orientation = new JSONObject();
            orientation.put(KEY_TIMESTAMP, timestampStr);
            orientation.put(KEY_PITCH, data.getPitch());
            orientation.put(KEY_ROLL, data.getRoll());

            JSONObject bearing = new JSONObject();
            // deserialise reads this type back by comparing it with KEY_TRUE; value is always the
            // true bearing from getTrueBearing, with the declination stored beside it.
            bearing.put(KEY_TYPE, data.getBearingType());
            bearing.put(KEY_DECLINATION, data.getMagneticDeclination());
            bearing.put(KEY_VALUE, data.getTrueBearing());
            orientation.put(KEY_BEARING, bearing);
            jsonStep.put(KEY_ORIENTATION, orientation);

            //Write camera
            JSONObject camera = new JSONObject();
            camera.put(KEY_IMAGEID, captureUUID);
            camera.put(KEY_TIMESTAMP, timestampStr);
            camera.put(KEY_ROTATION, cameraData.getRotation());

            JSONObject resolution = new JSONObject();
            resolution.put(KEY_WIDTH, cameraData.getResolutionWidth());
            resolution.put(KEY_HEIGHT, cameraData.getResolutionHeight());
            camera.put(KEY_RESOLUTION, resolution);

            JSONObject offset = new JSONObject();
            offset.put(KEY_X, cameraData.getLaserOffsetX());
            offset.put(KEY_Y, cameraData.getLaserOffsetY());
            camera.put(KEY_OFFSET, offset);

            JSONObject calibration = new JSONObject();
            JSONObject basic = new JSONObject();
            // The view angles, model and calibrated flag go under calibration.basic, which is the
            // exact path deserialise reads them from.
            basic.put(KEY_HORIZONTAL, cameraData.getCaptureHorizontalViewAngle());
            basic.put(KEY_VERTICAL, cameraData.getCaptureVerticalViewAngle());
            basic.put(KEY_CALIBRATION_MODEL, cameraData.getModelIdentifier());
            basic.put(KEY_CALIBRATED, cameraData.isCalibrated());
            calibration.put(KEY_BASIC, basic);
            camera.put(KEY_CALIBRATION, calibration);

            jsonStep.put(KEY_CAMERA, camera);

            //Write locations
            JSONArray locations = new JSONArray();

            // Target is written before local, but deserialise dispatches on each entry's type, so
            // the order does not matter there; both entries are written for every step.
            JSONObject targetLocation = new JSONObject();
            targetLocation.put(KEY_TYPE, LOCATION_TYPE_TARGET);
            targetLocation.put(KEY_TIMESTAMP, timestampStr);
            targetLocation.put(KEY_LONGITUDE, data.getTargetLocation().getLongitude());
            targetLocation.put(KEY_LATITUDE, data.getTargetLocation().getLatitude());
            targetLocation.put(KEY_ALTITUDE, data.getTargetLocation().getAltitude());
            locations.put(targetLocation);

            JSONObject localLocation = new JSONObject();
            localLocation.put(KEY_TYPE, LOCATION_TYPE_LOCAL);
            localLocation.put(KEY_TIMESTAMP, timestampStr);
            localLocation.put(KEY_LONGITUDE, data.getLocalLocation().getLongitude());
            localLocation.put(KEY_LATITUDE, data.getLocalLocation().getLatitude());
            localLocation.put(KEY_ALTITUDE, data.getLocalLocation().getAltitude());

            locations.put(localLocation);

            jsonStep.put(KEY_LOCATION, locations);

            // Add aligned images
            JSONObject alignedImage = new JSONObject();
            // Only the file name is kept from each image path. The aligned image is always
            // written, and the composite and thumbnail only when their paths are non-null, so each
            // step adds one to three entries; for example, two steps where only the second has a
            // thumbnail give three entries.
            alignedImage.put(KEY_FILENAME, Utils.getFilenameFromPath(step.getAlignedImage().getImagePath()));
            // Image type names are the XML form lower-cased, and every image record's id is the
            // capture UUID rather than a per-step id.
            alignedImage.put(KEY_TYPE, ImageType.ALIGNED.toXMLString().toLowerCase());
            alignedImage.put(KEY_ID, captureUUID);

            imagesArray.put(alignedImage);

            // Add composite image
            if (step.getCompositeImagePath() != null) {
                JSONObject compositeImage = new JSONObject();
                compositeImage.put(KEY_FILENAME, Utils.getFilenameFromPath(step.getCompositeImagePath()));
                compositeImage.put(KEY_TYPE, ImageType.COMPOSITE.toXMLString().toLowerCase());
                compositeImage.put(KEY_ID, captureUUID);
                imagesArray.put(compositeImage);
            }

            // Add thumb image
            if (step.getThumbnailPath() != null) {
                JSONObject thumbImage = new JSONObject();
                thumbImage.put(KEY_FILENAME, Utils.getFilenameFromPath(step.getThumbnailPath()));
                thumbImage.put(KEY_TYPE, ImageType.THUMB.toXMLString().toLowerCase());
                thumbImage.put(KEY_ID, captureUUID);

                imagesArray.put(thumbImage);
            }

            // END OF IMAGES

            stepsArray.put(jsonStep);
        }

        // images is one flat array for the whole capture, not nested per step, which matches where
        // deserialise looks for it.
        jsonCapture.put(KEY_STEPS, stepsArray);
        jsonCapture.put(KEY_IMAGES, imagesArray);

        JSONArray measurementsArray = new JSONArray();
        // Write measurements
        for (SpikeMeasurement measurement : spikeMeasurements) {
            // Each measurement supplies its own JSON, the counterpart of
            // SpikeMeasurement.deserializeJSON on the read side.
            measurementsArray.put(measurement.serializeJSON());
        }

        jsonCapture.put(KEY_MEASUREMENTS, measurementsArray);

        json.put(KEY_CAPTURE, jsonCapture);
        return json;
    }
}
