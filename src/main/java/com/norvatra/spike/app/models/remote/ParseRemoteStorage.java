/*
 * Implements RemoteStorage on the Parse SDK. Most reads call named Parse cloud functions through
 * callParseCloudFunction, then cast the untyped map or list replies into DeviceCalibration,
 * Subscription, JsonArray or SpikeCaptureEntity objects. An upload loads the capture from disk,
 * recompresses the aligned image of its first step as JPEG, saves it as a ParseFile, and then
 * saves an entity that references that file. The Parse calls used here are the synchronous
 * variants, so callers must run them off the main thread. The only instance state is the Context
 * used for connectivity checks.
 */
package com.norvatra.spike.app.models.remote;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.cloud.Cloud;
import com.norvatra.spike.app.cloud.Utils;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.norvatra.spike.app.models.DeviceCalibration;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeImage;
import com.norvatra.spike.app.models.Subscription;
import com.norvatra.spike.app.preferences.PreferencesHelper;
import com.norvatra.spike.app.utils.ImageHelper;
import com.norvatra.spike.app.utils.UnitHelper;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ParseRemoteStorage implements RemoteStorage {

    //region Constants - Parse Fields, Parse Function Keys, Additional Options

    private static final String PARSE_ERROR_MESSAGE_DUPLICATE = "duplicate";

    /**
     * Keys read from the getActiveSubscription reply; the two trial values are read as whole
     * seconds.
     */
    public static final String SUBSCRIPTION_KEY_TRIAL_START = "trial_start";
    public static final String SUBSCRIPTION_KEY_TRIAL_END = "trial_end";
    public static final String SUBSCRIPTION_KEY_STATUS = "status";

    /**
     * Keys of each calibration reply. HVA and VVA are looked up lowercased inside the nested
     * camera map, and supported is looked up inside the nested gyro map.
     */
    public static final String CALIBRATION_KEY_MODEL = "model";
    public static final String CALIBRATION_KEY_DISPLAY_NAME = "name";
    public static final String CALIBRATION_KEY_CAMERA = "camera";
    public static final String CALIBRATION_KEY_HVA = "HVA";
    public static final String CALIBRATION_KEY_VVA = "VVA";
    public static final String CALIBRATION_KEY_GYRO = "gyro";
    public static final String CALIBRATION_KEY_SUPPORTED = "supported";

    /**
     * Parameter name that carries the capture UUIDs to the captureExists function.
     */
    public static final String CAPTURE_UUIDS_KEY = "captureuuid";

    public static final String ANDROID_OS_IDENTIFIER_KEY = "os";
    public static final String ANDROID_OS_IDENTIFIER = "Android";

    public static final String LOCALE_IN_USE_KEY = "locale";

    public static final String USER_KEY_SERIAL_NUMBER = "serialNumber";
    public static final String USER_KEY_MAC_ADDRESS = "macAddress";

    /**
     * Names of the cloud functions called, which must match the functions deployed on the Parse
     * server.
     */
    public static final String PARSE_FUNCTION_SUBSCRIPTION = "getActiveSubscription";
    public static final String PARSE_FUNCTION_CALIBRATION_FOR_DEVICE = "getCalibrationForDevice";
    public static final String PARSE_FUNCTION_CALIBRATIONS_FOR_PLATFORM = "getCalibrationForPlatform";
    public static final String PARSE_FUNCTION_MATERIAL_CALC_DATA = "getMaterialRegionsWithMaterials";
    public static final String PARSE_FUNCTION_CAPTURE_EXISTS = "captureExists";
    public static final String PARSE_FUNCTION_LOCALE_UPDATED = "setLocaleInUse";

    /**
     * MIME type given to the uploaded ParseFile; it matches the JPEG bytes produced by
     * compressImageForUpload.
     */
    private static final String CAPTURE_IMAGE_CONTENT_TYPE = "image/jpeg";

    //endregion

    //region Private fields
    private final Context context;
    //endregion

    //region Construction
    public ParseRemoteStorage(Context context) {

        // The Context is kept for the object's lifetime and used only by isConnectedToTheInternet.
        this.context = context;
    }
    //endregion

    @Override
    public DeviceCalibration calibrationForDevice(String model) throws Exception {

        Map<String, String> params = new HashMap<>();
        params.put(CALIBRATION_KEY_MODEL, model);

        // A null reply means the server has no calibration for this model, and it is passed on to
        // the caller as null.
        HashMap result = callParseCloudFunction(PARSE_FUNCTION_CALIBRATION_FOR_DEVICE, params);
        if (result != null) {
            // Both name fields are cast straight to String, and the view angles and gyro flag are
            // read from nested maps by the extract helpers.
            return new DeviceCalibration((String) result.get(CALIBRATION_KEY_MODEL),
                    (String) result.get(CALIBRATION_KEY_DISPLAY_NAME),
                    extractCameraHVA(result), extractCameraVVA(result),
                    extractGyroSupported(result));
        } else {
            return null;
        }

    }

    /**
     * Retrieves a list with all the device calibrations that can be used for this platform
     *
     * @return A list with all the device calibrations available from Parse
     * @throws Exception
     */
    @Override
    public List<DeviceCalibration> allDeviceCalibrations() throws Exception {

        Map<String, String> params = new HashMap<>();
        params.put(ANDROID_OS_IDENTIFIER_KEY, ANDROID_OS_IDENTIFIER);

        List<DeviceCalibration> resultList = new ArrayList<>();
        // The reply is cast to a list of maps, and each element is converted the same way as in
        // calibrationForDevice. The list keeps the server's order.
        for (HashMap result : (List<HashMap>) callParseCloudFunction(PARSE_FUNCTION_CALIBRATIONS_FOR_PLATFORM, params)) {
            resultList.add(new DeviceCalibration((String) result.get(CALIBRATION_KEY_MODEL),
                    (String) result.get(CALIBRATION_KEY_DISPLAY_NAME),
                    extractCameraHVA(result), extractCameraVVA(result),
                    extractGyroSupported(result))
            );
        }
        return resultList;

    }

    @Override
    public Subscription getActiveSubscription() throws Exception {

        Object resultData = callParseCloudFunction(PARSE_FUNCTION_SUBSCRIPTION, new HashMap<>());
        if (resultData != null) {
            // A non-null reply must be a map; the trial values arrive as Integer seconds and are
            // converted to milliseconds for Subscription.
            HashMap map = (HashMap) resultData;

            //Lets extract the values
            Integer trialStartSeconds = (Integer) map.get(SUBSCRIPTION_KEY_TRIAL_START);
            Integer trialEndSeconds = (Integer) map.get(SUBSCRIPTION_KEY_TRIAL_END);
            String status = (String) map.get(SUBSCRIPTION_KEY_STATUS);
            return Subscription.createFromResponseData(
                    UnitHelper.secondsToMilliseconds(trialStartSeconds),
                    UnitHelper.secondsToMilliseconds(trialEndSeconds),
                    status);
        } else {
            // With no reply, a subscription is built with both trial times at zero and the status
            // trial_expired.
            Integer trialStartSeconds = 0;
            Integer trialEndSeconds = 0;
            return Subscription.createFromResponseData(
                    UnitHelper.secondsToMilliseconds(trialStartSeconds),
                    UnitHelper.secondsToMilliseconds(trialEndSeconds),
                    "trial_expired");
        }

    }

    @Override
    public JsonArray getMaterialCalculatorData() throws Exception {

        // Gson converts whatever structure Parse returned into a JSON tree. getAsJsonArray throws
        // IllegalStateException if the top level is not an array.
        Object dataArray = callParseCloudFunction(PARSE_FUNCTION_MATERIAL_CALC_DATA, new HashMap<>());
        Gson gson = new Gson();
        return gson.toJsonTree(dataArray).getAsJsonArray();
    }

    /**
     * Checks if a list of captures exist and returns those that are found
     *
     * @param captureUUIDs The set with the captures' UUIDs to check
     * @return A list with the captures found or an empty list if none of them are
     */
    @Override
    public List<SpikeCaptureEntity> getCaptures(Set<String> captureUUIDs) throws Exception {
        // The cloud function's reply is returned as the typed list through the unchecked generic
        // cast in callParseCloudFunction.
        Map<String, Object> params = buildGetCapturesParams(captureUUIDs);

        return callParseCloudFunction(PARSE_FUNCTION_CAPTURE_EXISTS, params);
    }

    /**
     * Synchronously uploads the {@link SpikeCaptureDescriptor} to Parse Cloud.
     *
     * @param captureDescriptor The {@link SpikeCaptureDescriptor} to upload
     * @return The {@link SpikeCaptureEntity} uploaded
     */
    @Override
    public SpikeCaptureEntity uploadCapture(SpikeCaptureDescriptor captureDescriptor) throws Exception {

        // The descriptor holds only the path, so the full capture is loaded from disk here to
        // reach its images and JSON form.
        SpikeCapture spikeCapture = new SpikeCapture(new File(captureDescriptor.getCapturePath()));

        SpikeImage image = spikeCapture.getStep(0).getAlignedImage();

        //We upload the compressed file
        String imagePath = image.getImagePath();
        String imageFilename = Utils.getFilenameFromPath(imagePath);
        // The upload uses the image decoded and re-encoded at the upload quality, not the bytes of
        // the file on disk.
        byte[] imageData = compressImageForUpload(imagePath);

        ParseFile file = new ParseFile(imageFilename, imageData, CAPTURE_IMAGE_CONTENT_TYPE);
        // The image file is saved first so that the entity saved below can reference an already
        // stored file.
        file.save();

        SpikeCaptureEntity pcapture = new SpikeCaptureEntity(spikeCapture.toJSON());
        pcapture.put("alignedImage", file);
        // The last connected device id comes from preferences read through the application
        // context, not from the injected Context.
        pcapture.setLastConnectedDeviceId(PreferencesHelper.getLastConnectedDeviceId(SpikeApplication.getAppContext()));
        pcapture.setFolderName(captureDescriptor.getFolderName());

        // A ParseException whose message is exactly duplicate is ignored, and the entity is still
        // returned. Any other exception is rethrown to the caller.
        try {
            pcapture.save();
        } catch (ParseException e) {
            if (!e.getMessage().equals(PARSE_ERROR_MESSAGE_DUPLICATE)) {
                throw e;
            }
        }

        return pcapture;
    }

    /**
     * Synchronously deletes the capture from Parse.com
     *
     * @param capture The SpikeCaptureEntity to be deleted
     * @throws Exception
     */
    @Override
    public void deleteCapture(SpikeCaptureEntity capture) throws Exception {

        capture.delete();
    }

    /**
     * Confirms if there is a network connection or not
     */
    @Override
    public boolean isConnectedToTheInternet() {

        return (Cloud.isConnectingToInternet(context));
    }

    //region User Authentication
    @Override
    public void signUp(String username, String password, String serialNumber, String macAddress)
            throws ParseException {

        // The username is also set as the email, so sign-up requires it to be an email address.
        // The serial number and MAC address are stored as extra fields on the user.
        ParseUser user = new ParseUser();
        user.setUsername(username);
        user.setEmail(username);
        user.setPassword(password);
        user.put(USER_KEY_SERIAL_NUMBER, serialNumber);
        user.put(USER_KEY_MAC_ADDRESS, macAddress);

        user.signUp();
    }

    //endregion

    /**
     * Updates the device details on Parse so we have an up to date device locale setting.
     */
    @Override
    public void updateLocaleInUse(Locale locale) throws ParseException {

        Map<String, String> params = new HashMap<>();
        params.put(ANDROID_OS_IDENTIFIER_KEY, ANDROID_OS_IDENTIFIER);
        // The locale is sent as a BCP 47 tag, for example en-US for Locale.US. The function's
        // reply is ignored.
        params.put(LOCALE_IN_USE_KEY, locale.toLanguageTag());

        ParseCloud.callFunction(PARSE_FUNCTION_LOCALE_UPDATED, params);
    }

    /**
     * Calls a function that runs on the Parse cloud code
     */
    public <T> T callParseCloudFunction(String functionName, Map<String, ?> params) throws Exception {

        // Blocks until the cloud function returns. T is not checked here, so a reply of the wrong
        // shape shows up as a ClassCastException where the caller uses the result.
        return ParseCloud.callFunction(functionName, params);
    }

    /**
     * Reads gyro.supported from the reply and unboxes it to a primitive boolean.
     */
    private static boolean extractGyroSupported(Map<String, Object> resultMap) throws Exception {
        return (Boolean) ((Map) resultMap.get(CALIBRATION_KEY_GYRO)).
                get(CALIBRATION_KEY_SUPPORTED);
    }

    /**
     * The key constant VVA is lowercased to vva before the lookup, because the camera map is keyed
     * in lowercase.
     */
    private static Double extractCameraVVA(Map<String, Object> resultMap) throws Exception {
        return (Double) ((Map) resultMap.get(CALIBRATION_KEY_CAMERA)).
                get(CALIBRATION_KEY_VVA.toLowerCase());
    }

    /**
     * Same lookup as extractCameraVVA, using hva inside the camera map.
     */
    private static Double extractCameraHVA(Map<String, Object> resultMap) throws Exception {
        return (Double) ((Map) resultMap.get(CALIBRATION_KEY_CAMERA)).
                get(CALIBRATION_KEY_HVA.toLowerCase());
    }

    private static Map<String, Object> buildGetCapturesParams(Set<String> captureUUIDs) {
        Map<String, Object> params = new HashMap<>();

        // The array has one element, the whole set, so the list sent under captureuuid holds that
        // one set rather than one entry per UUID.
        Object[] captureUUIDsArray = {captureUUIDs};
        List captureUUIDList = Arrays.asList(captureUUIDsArray);

        params.put(CAPTURE_UUIDS_KEY, captureUUIDList);
        return params;
    }

    /**
     * Compresses the image as JPEG for direct upload to Parse
     *
     * @param imagePath The path where the image to compress is
     * @return The byte[] with the compressed JPEG image
     * @throws IOException
     */
    private static byte[] compressImageForUpload(String imagePath) throws IOException {

        Bitmap alignedBitmap = ImageHelper.decodeBitmap(imagePath);

        // ImageHelper returns null when the file cannot be decoded, and this is reported as an
        // IOException so that uploadCapture fails before anything is saved.
        if (alignedBitmap == null) {
            throw new IOException("Image file cannot be accessed: " + imagePath);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The quality percentage comes from SpikeImage, so changing that constant changes the
        // upload size for every capture.
        alignedBitmap.compress(Bitmap.CompressFormat.JPEG, SpikeImage.IMAGE_COMPRESSION_QUALITY_PERCENT_FOR_UPLOAD, stream);
        byte[] imageData = stream.toByteArray();
        return imageData;
    }
}
