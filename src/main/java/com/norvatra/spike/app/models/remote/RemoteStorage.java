package com.norvatra.spike.app.models.remote;

import com.google.gson.JsonArray;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.norvatra.spike.app.models.DeviceCalibration;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.Subscription;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Interface to the remote storage service
 */
public interface RemoteStorage {

    /**
     * Retrieves the calibration for the given device model
     *
     * @param deviceId The device model
     * @return The calibration, or null if none is available
     * @throws Exception
     */
    DeviceCalibration calibrationForDevice(String deviceId) throws Exception;

    /**
     * Retrieves a list with all the device calibrations that can be used for this platform
     *
     * @return A list with all the device calibrations available
     * @throws Exception
     */
    List<DeviceCalibration> allDeviceCalibrations() throws Exception;

    /**
     * Loads the active subscription information
     *
     * @return A POJO that represents the state of the subscription for this device
     * @throws Exception
     */
    Subscription getActiveSubscription() throws Exception;

    /**
     * Returns the material calculator data as a JSON array; a response that is not an array causes
     * an exception.
     */
    JsonArray getMaterialCalculatorData() throws Exception;

    /**
     * Checks if a list of captures exist and returns those that are found
     *
     * @param captureUUIDs The set with the captures' UUIDs to check
     * @return A list with the captures found or an empty list if none of them are
     * @throws Exception
     */
    List<SpikeCaptureEntity> getCaptures(Set<String> captureUUIDs) throws Exception;

    /**
     * Synchronously uploads the {@link SpikeCaptureDescriptor} to the remote storage.
     *
     * @param captureDescriptor The {@link SpikeCaptureDescriptor} to upload
     * @return The {@link SpikeCaptureEntity} uploaded
     * @throws Exception
     */
    SpikeCaptureEntity uploadCapture(SpikeCaptureDescriptor captureDescriptor) throws Exception;

    /**
     * Deletes the capture from the remote storage
     *
     * @param captureEntity The {@link SpikeCaptureEntity} to be deleted
     * @throws Exception
     */
    void deleteCapture(SpikeCaptureEntity captureEntity) throws Exception;

    /**
     * Confirms if there is a network connection or not
     */
    boolean isConnectedToTheInternet();

    /**
     * Creates a new user with the given credentials
     *
     * @param username     The username which is also the email to be used
     * @param password     The user's password
     * @param serialNumber The Serial Number of his Spike
     * @param macAddress   The Mac Address of his Spike
     * @throws Exception
     */
    void signUp(String username, String password, String serialNumber, String macAddress) throws Exception;

    /**
     * Updates the device details on the remote storage so it has an up to date device locale setting.
     */
    void updateLocaleInUse(Locale locale) throws Exception;
}
