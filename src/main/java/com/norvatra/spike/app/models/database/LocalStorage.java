package com.norvatra.spike.app.models.database;

import android.graphics.Bitmap;
import android.util.Pair;

import com.norvatra.spike.app.models.DeviceCalibration;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureRepository;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.Subscription;

import java.util.List;

/**
 * Storage for folders, captures, images, device calibration and subscription. Most methods declare
 * a plain Exception, so callers must handle any failure type.
 */
public interface LocalStorage {

    /**
     * Lists folders currently defined for the backing device storage.
     */
    List<FolderDescriptor> allFolders() throws Exception;


    /**
     * Lists all captures.
     */
    List<SpikeCaptureDescriptor> allCaptures();

    /**
     * List all the captures descriptors currently defined in the given folder.
     */
    List<SpikeCaptureDescriptor> allCaptures(FolderDescriptor folder);


    /**
     * Attempts to save the given capture. The description provides metadata about the capture being saved.
     * @return the {@link SpikeCaptureDescriptor} containing metadata about the newly saved capture.
     */
    SpikeCaptureDescriptor saveCapture(SpikeCaptureDescriptor description, SpikeCapture capture) throws Exception;

    /**
     * Loads the capture the descriptor points at.
     */
    SpikeCapture getCapture(SpikeCaptureDescriptor descriptor) throws SpikeCaptureRepository.CaptureNotFoundException;

    /**
     * Creates and saves the given capture.
     * @param currentFolder the folder where the capture should be saved
     * @return the {@link SpikeCaptureDescriptor} containing metadata about the newly saved capture.
     */
    SpikeCaptureDescriptor createCaptureInFolder(SpikeCapture capture, String currentFolder) throws Exception;


    /**
     * Creates and saves the given capture into the default folder.
     * @return the {@link SpikeCaptureDescriptor} containing metadata about the newly saved capture.
     */
    SpikeCaptureDescriptor createCapture(SpikeCapture capture) throws Exception;


    /**
     * Overwrite an already existing capture.
     */
    SpikeCaptureDescriptor overwriteCapture(SpikeCapture capture, String folder, boolean fullFix) throws Exception;

    /**
     * Import an already existing capture.
     */
    SpikeCaptureDescriptor importCapture(SpikeCapture capture, String folder) throws Exception;

    /**
     * Overwrite already existing captures.
     */
    List<SpikeCaptureDescriptor> overwriteCaptures(List<Pair<SpikeCapture, String>> capturedescriptor,
                                                   boolean fullFix) throws Exception;

    /**
     * Update the thumbnail path of already existing capture.
     */
    SpikeCaptureDescriptor updateThumbnailPathForCapture(SpikeCaptureDescriptor description, SpikeCapture capture) throws Exception;


    /**
     * Returns the last capture.
     */
    SpikeCaptureDescriptor getLastCapture();


    /**
     * Deletes the stored image with this identifier and type. The result reports whether the
     * delete succeeded.
     */
    boolean deleteImage(String imageId, ImageType type) throws Exception;


    /**
     * Deletes the given capture associated with the given captureDescriptor
     * @return true if the delete operation was successful
     */
    boolean deleteCapture(SpikeCaptureDescriptor descriptor) throws Exception;

    /**
     * Returns the current calibration for the device that this app is running on.
     */
    DeviceCalibration getCalibrationForDevice() throws Exception;

    /**
     * Updates the current calibration for the device.
     */
    void setDeviceCalibration(DeviceCalibration calibration) throws Exception;

    /**
     * Creates a folder with the given name.
     */
    FolderDescriptor createFolder(String folder) throws Exception;

    /**
     * Renames the folder with the given new name.
     * @param folder the folder to rename
     * @param newName the *unique* new name
     * @return the folder descriptor with the updated name
     * @throws Exception
     */
    FolderDescriptor renameFolder(FolderDescriptor folder, String newName) throws Exception;

    /**
     * Sets the current folder that the app is using.
     * @param folder the folder descriptor.
     * @return true when operation was successful.
     * @throws Exception
     */
    boolean setCurrentFolder(FolderDescriptor folder) throws Exception;

    /**
     * Gets the current folder that the app is working with.
     * @return the folder descriptor.
     * @throws Exception
     */
    FolderDescriptor getCurrentFolder() throws Exception;


    /**
     * Deletes a folder with the passed descriptor.
     */
    public FolderDescriptor deleteFolder(FolderDescriptor folder) throws Exception;

    /**
     * Moves the list of captures to the given folder.
     */
    public FolderDescriptor moveToFolder(FolderDescriptor folderDescriptor, List<SpikeCaptureDescriptor> selectedCaptures) throws Exception;

    /**
     * Checks whether the capture *with this uuid* exists in the *folder*
     * @param captureUuid
     * @param folderName
     * @return a pair between the capture descriptor and the flag whether it exists in that folder
     * @throws Exception
     */
    Pair<SpikeCaptureDescriptor, Boolean> captureExists(String captureUuid, String folderName) throws Exception;

    /**
     * Checks whether the captures exist in the given folders.
     * @param names a list of pairs where the first is the capture name and the second is the folder name.
     * @return a list of pairs where the first element is the capture descriptor, and the second element is whether the capture exists or not
     * @throws Exception
     */
    List<Pair<SpikeCaptureDescriptor, Boolean>> capturesExist(List<Pair<String, String>> names) throws Exception;

    /**
     * Saves an image of the given type and returns metadata about it.
     */
    SpikeImageDescriptor saveImage(Bitmap bitmap, final String imageId, ImageType type) throws Exception;

    /**
     * Gets the image with imageId and of imageType.
     */
    SpikeImageDescriptor getImage(String imageId, ImageType imageType) throws Exception;

    /**
     * Gets a new image descriptor before actually saving the image.
     */
    SpikeImageDescriptor getNewImageDescriptor(ImageType type) throws Exception;

    /**
     * Returns the subscription stored in local storage.
     */
    Subscription getSubscription();

    /**
     * Replaces the subscription held in local storage. The update time is read back through
     * getSubscriptionLastUpdateTimestamp.
     */
    void updateSubscription(Subscription subscription);

    /**
     * Gets the timestamp of the last subscription update.
     */
    long getSubscriptionLastUpdateTimestamp();
}
