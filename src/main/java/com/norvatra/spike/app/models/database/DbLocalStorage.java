/*
 * Keeps the app's index of captures, folders, settings, device calibration and subscription state
 * in a database, while the capture contents stay in a SpikeCaptureRepository on the filesystem and
 * images go through an ImageRepository. Each capture record stores the capture's UUID, folder
 * path, thumbnail path, creation time, type and owning folder. Creating a capture saves its files
 * first and then inserts the record. If the insert fails, the saved capture is deleted. The
 * current folder is kept as a "currentFolder" prefs row. When that row points at no folder, the
 * default folder is found or created and made current. Building the object also imports filesystem
 * captures into the database once, if both capture and folder tables are empty.
 */
package com.norvatra.spike.app.models.database;

import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.dao.CalibrationRecord;
import com.norvatra.spike.app.dao.CalibrationRecordDao;
import com.norvatra.spike.app.dao.CaptureRecord;
import com.norvatra.spike.app.dao.CaptureRecordDao;
import com.norvatra.spike.app.dao.DaoSession;
import com.norvatra.spike.app.dao.FolderRecord;
import com.norvatra.spike.app.dao.FolderRecordDao;
import com.norvatra.spike.app.dao.PrefsRecord;
import com.norvatra.spike.app.dao.PrefsRecordDao;
import com.norvatra.spike.app.dao.SubscriptionRecord;
import com.norvatra.spike.app.dao.SubscriptionRecordDao;
import com.norvatra.spike.app.models.DeviceCalibration;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureRepository;
import com.norvatra.spike.app.models.SpikeImage;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.models.Subscription;
import com.norvatra.spike.app.models.database.exceptions.FolderOperationException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbLocalStorage implements LocalStorage {

    /**
     * Key of the prefs row whose long value is the id of the current folder.
     */
    public static final String PREFS_KEY_CURRENT_FOLDER = "currentFolder";

    private static String TAG = DbLocalStorage.class.getSimpleName();

    public static final String CAPTURES_DATABASE_NAME = "spike_captures.db";

    private DaoSession daoSession;
    /**
     * The DAOs are taken from the session once, in the constructor, and every method reuses them.
     */
    private CaptureRecordDao captureRecordDao;
    private FolderRecordDao folderRecordDao;
    private PrefsRecordDao prefsRecordDao;
    private CalibrationRecordDao calibrationRecordDao;
    private SubscriptionRecordDao subscriptionRecordDao;

    // old filesystem local storage
    private SpikeCaptureRepository captureRepository;
    /**
     * Used for saving, reading and deleting images, and by deleteCapture to remove each image of a
     * deleted capture.
     */
    private ImageRepository imageRepository;

    public DbLocalStorage(DaoSession daoSession, SpikeCaptureRepository captureRepository, ImageRepository imageRepository) {
        this.daoSession = daoSession;
        this.captureRepository = captureRepository;
        this.imageRepository = imageRepository;

        this.captureRecordDao = daoSession.getCaptureRecordDao();
        this.folderRecordDao = daoSession.getFolderRecordDao();
        this.prefsRecordDao =  daoSession.getPrefsRecordDao();
        this.calibrationRecordDao = daoSession.getCalibrationRecordDao();
        this.subscriptionRecordDao = daoSession.getSubscriptionRecordDao();

        // This must come after the DAO fields are set, because the import counts and inserts
        // through them. It runs synchronously, so constructing this class can read every capture
        // from the filesystem.
        importFilesystemCapturesIfNeeded();
    }

    @Override
    public List<SpikeCaptureDescriptor> allCaptures() {
        // Covers every capture record in every folder, in the order the DAO loads them, with no
        // sorting.
        List<SpikeCaptureDescriptor> descriptors = new ArrayList<>();

        for (CaptureRecord record : captureRecordDao.loadAll()) {
            descriptors.add(new SpikeCaptureDescriptor(record));
        }

        return descriptors;
    }

    @Override
    public List<SpikeCaptureDescriptor> allCaptures(FolderDescriptor folderDescriptor) {
        List<SpikeCaptureDescriptor> descriptors = new ArrayList<>();

        // The descriptor must name an existing folder, because the loaded record is used without a
        // null check.
        FolderRecord folderRecord = folderRecordDao.load(folderDescriptor.getId());
        // Clears the cached capture list so that getCaptures queries again and sees captures added
        // or moved since this folder record was loaded.
        folderRecord.resetCaptures();

        for (CaptureRecord record : folderRecord.getCaptures()) {
            SpikeCaptureDescriptor descriptor = new SpikeCaptureDescriptor(record);
            descriptors.add(descriptor);
        }

        return descriptors;
    }

    @Override
    public SpikeCapture getCapture(SpikeCaptureDescriptor descriptor) throws SpikeCaptureRepository.CaptureNotFoundException {
        // The content is read from the filesystem repository by UUID, not from the database. A
        // capture with no files there throws CaptureNotFoundException.
        return this.captureRepository.getCapture(descriptor.getUuid());
    }

    @Override
    public SpikeCaptureDescriptor getLastCapture() {
        // Picks the newest record by CreatedAt. uniqueOrThrow throws when no capture records exist
        // at all.
        CaptureRecord captureRecord = captureRecordDao.queryBuilder()
                .orderDesc(CaptureRecordDao.Properties.CreatedAt)
                .limit(1)
                .uniqueOrThrow();

        return new SpikeCaptureDescriptor(captureRecord);
    }

    @Override
    public SpikeCaptureDescriptor createCapture(SpikeCapture capture) throws Exception {
        // first save the capture via the repository
        String capturePath = captureRepository.save(capture);

        try {
            // add a record of this capture to the database in the current folder
            FolderRecord defaultFolder = getCurrentFolderOrCreateDefault();
            CaptureRecord record;
            // A null id lets the database assign the key. The record's createdAt, returned in the
            // descriptor, is the capture's own created timestamp.
            record = new CaptureRecord(null,
                    capture.getCaptureUUID(),
                    capturePath,
                    capture.getRepresentativeImageThumbnailPath(),
                    capture.getCreatedTimestamp(),
                    capture.getCaptureType().toString(),
                    defaultFolder.getId());

            captureRecordDao.insert(record);

            return new SpikeCaptureDescriptor(capture.getCaptureUUID(),
                    capturePath,
                    capture.getRepresentativeImageThumbnailPath(),
                    capture.getCaptureType().toString(),
                    defaultFolder.getName(),
                    record.getCreatedAt());
        } catch (Exception e) {
            // Removes the files saved above before rethrowing the original exception.
            capture.delete();
            throw e;
        }
    }
    @Override
    public SpikeCaptureDescriptor createCaptureInFolder(SpikeCapture capture, String folderName) throws Exception {
        // first save the capture via the repository
        String capturePath = captureRepository.save(capture);

        try {
            // add a record of this capture to the database in the chosen folder
            FolderRecord folderRecord = findOrCreateFolder(folderName);

            CaptureRecord record;
            record = new CaptureRecord(null,
                    capture.getCaptureUUID(),
                    capturePath,
                    capture.getRepresentativeImageThumbnailPath(),
                    capture.getCreatedTimestamp(),
                    capture.getCaptureType().toString(),
                    folderRecord.getId());

            captureRecordDao.insert(record);

            return new SpikeCaptureDescriptor(capture.getCaptureUUID(),
                    capturePath,
                    capture.getRepresentativeImageThumbnailPath(),
                    capture.getCaptureType().toString(),
                    folderRecord.getName(),
                    record.getCreatedAt());
        } catch (Exception e) {
            capture.delete();
            throw e;
        }
    }

    @Override
    public SpikeCaptureDescriptor saveCapture(SpikeCaptureDescriptor captureDescriptor, SpikeCapture capture) throws Exception {

        // Only the files are rewritten and the record is untouched. A changed thumbnail reaches
        // the database only through updateThumbnailPathForCapture.
        captureRepository.save(capture);

        // the capture paths aren't expected to change on update
        return captureDescriptor;
    }

    @Override
    public SpikeCaptureDescriptor updateThumbnailPathForCapture(SpikeCaptureDescriptor captureDescriptor, SpikeCapture capture) throws Exception {
        CaptureRecord record;
        // unique() returns null when no record has this UUID, so the capture must already be
        // indexed. At most one record per UUID is expected.
        record = captureRecordDao.queryBuilder().where(CaptureRecordDao.Properties.Uuid.eq(captureDescriptor.getUuid())).unique();

        record.setThumbnailPath(capture.getRepresentativeImageThumbnailPath());
        captureRecordDao.update(record);
        return new SpikeCaptureDescriptor(record);
    }

    @Override
    public boolean deleteCapture(SpikeCaptureDescriptor captureDescriptor) throws Exception {
        CaptureRecord record;
        record = captureRecordDao.queryBuilder().where(CaptureRecordDao.Properties.Uuid.eq(captureDescriptor.getUuid())).unique();
        // The record is deleted first. The capture is then read back from the repository to list
        // its images, each image is deleted through the image repository, and finally the
        // capture's own files are removed.
        captureRecordDao.delete(record);
        SpikeCapture capture = captureRepository.getCapture(captureDescriptor.getUuid());
        for (SpikeStep step : capture.getSpikeSteps()) {
            for (SpikeImage image : step.getImages()) {
                imageRepository.deleteImage(image.getImageIdentifier(), image.getImageType());
            }
        }
        capture.delete();
        // Returns true whenever no step threw.
        return true;
    }

    @Override
    public SpikeCaptureDescriptor importCapture(SpikeCapture capture, String chosenFolderName) throws Exception {
        // The capture is already on disk, so its folder path is stored as is and nothing is saved.
        // That is why, unlike createCapture, there is no cleanup on failure.
        String capturePath = capture.getCaptureFolderPath();

        // add a record of this capture to the database in the chosen folder, or the current one if none was chosen
        FolderRecord folderRecord;
        if (chosenFolderName != null) {
            folderRecord = findOrCreateFolder(chosenFolderName);
        } else {
            folderRecord = getCurrentFolderOrCreateDefault();
        }
        CaptureRecord record;
        record = new CaptureRecord(null,
                capture.getCaptureUUID(),
                capturePath,
                capture.getRepresentativeImageThumbnailPath(),
                capture.getCreatedTimestamp(),
                capture.getCaptureType().toString(),
                folderRecord.getId());

        captureRecordDao.insert(record);

        return new SpikeCaptureDescriptor(capture.getCaptureUUID(),
                capturePath,
                capture.getRepresentativeImageThumbnailPath(),
                capture.getCaptureType().toString(),
                folderRecord.getName(),
                record.getCreatedAt());
    }

    @Override
    public Pair<SpikeCaptureDescriptor, Boolean> captureExists(String captureUuid, String selectedFolderName) throws Exception{
        CaptureRecord captureRecord;

        // Does the capture exist in the DB at all? - if so, what folder is it in and is that the same as the folder they selected before importing?
        captureRecord = captureRecordDao.queryBuilder()
                .where(CaptureRecordDao.Properties.Uuid.eq(captureUuid))
                .unique();

        if (captureRecord != null){
            boolean existsInOtherFolder = !captureRecord.getFolderRecord().getName().equals(selectedFolderName);

            SpikeCaptureDescriptor captureDescriptor = new SpikeCaptureDescriptor(captureRecord);
            return new Pair<>(captureDescriptor, existsInOtherFolder);
        } else {
            return null;
        }
    }

    @Override
    public List<Pair<SpikeCaptureDescriptor, Boolean>> capturesExist(List<Pair<String, String>> list) throws Exception{
        // loop through the list and generate a pair for all that exist in the database
        List<Pair<SpikeCaptureDescriptor, Boolean>> existingCaptures = new ArrayList<>();
        // Each input pair is (capture UUID, folder name). Only captures that are found appear in
        // the result, so result positions do not match input positions, though their relative
        // order is kept.
        for (Pair<String, String> captureUUIDAndFolderName: list) {
            Pair<SpikeCaptureDescriptor, Boolean> existingCapture =
                    captureExists(captureUUIDAndFolderName.first, captureUUIDAndFolderName.second);
            if (existingCapture != null) {
                existingCaptures.add(existingCapture);
            }
        }

        return existingCaptures;
    }

    @Override
    public List<SpikeCaptureDescriptor> overwriteCaptures(List<Pair<SpikeCapture, String>> pair, boolean overWrite) throws Exception{
        List<SpikeCaptureDescriptor> overwrittenCaptures = new ArrayList<>();
        // Each entry is (capture, folder name). An exception stops the loop, and captures handled
        // before it keep their changes.
        for (Pair<SpikeCapture, String> entry : pair) {
            overwrittenCaptures.add(
                    overwriteCapture(entry.first, entry.second, overWrite));
        }

        return overwrittenCaptures;
    }

    @Override
    public SpikeCaptureDescriptor overwriteCapture(SpikeCapture capture, String folderName, boolean overWrite) throws Exception {
        CaptureRecord captureRecordToUpdate;

        // The capture must already have a record; uniqueOrThrow throws otherwise.
        captureRecordToUpdate = captureRecordDao.queryBuilder()
                .where(CaptureRecordDao.Properties.Uuid.eq(capture.getCaptureUUID()))
                .uniqueOrThrow();

        // if overwriting existing, update the folder
        if (overWrite && folderName != null){
            FolderRecord folderRecord = findOrCreateFolder(folderName);
            captureRecordToUpdate.setFolderRecord(folderRecord);
            captureRecordDao.update(captureRecordToUpdate);
        }

        // overwrite the capture
        if (!captureRepository.overwriteCapture(capture)){
            throw new OverwriteCaptureException();
        }

        // The descriptor is built from the updated record, so it reports the new folder when one
        // was set.
        return new SpikeCaptureDescriptor(captureRecordToUpdate);
    }

    /**
     * Thrown when the repository reports that overwriting the capture files did not succeed.
     */
    public static class OverwriteCaptureException extends Exception{}

    @Override
    public List<FolderDescriptor> allFolders() throws Exception {
        List<FolderDescriptor> descriptors = new ArrayList<>();

        // Sorted by name, ascending. Each descriptor queries that folder's captures for its count
        // and thumbnail.
        List<FolderRecord> allFolders = folderRecordDao.queryBuilder().orderAsc(FolderRecordDao.Properties.Name).list();

        for (FolderRecord folderRecord : allFolders) {
            FolderDescriptor descriptor = buildFolderDescriptorForFolder(folderRecord);
            descriptors.add(descriptor);
        }

        return descriptors;
    }

    @Override
    public FolderDescriptor createFolder(String folderName) throws Exception {
        // A name that is empty or only whitespace is rejected. Names are stored trimmed, so "
        // Trips " becomes "Trips".
        if (TextUtils.isEmpty(folderName.trim())) {
            throw new FolderOperationException(FolderOperationException.FolderOperationError.FOLDER_NAME_BLANK);
        }

        FolderRecord folderRecord = new FolderRecord(null, folderName.trim(), new Date(), new Date());

        try {
            // Any SQLiteException from the insert is reported as FOLDER_NAME_EXISTS.
            folderRecordDao.insert(folderRecord);
        } catch (android.database.sqlite.SQLiteException e) {
            // most likely unique constraint violation in the name - folder exists
            throw new FolderOperationException(FolderOperationException.FolderOperationError.FOLDER_NAME_EXISTS);
        }

        // return a descriptor for the new, empty folder
        return new FolderDescriptor(folderRecord.getId(), folderRecord.getName(), null, 0);
    }

    @Override
    public FolderDescriptor renameFolder(FolderDescriptor folderDescriptor, String renamedFolder) throws Exception {
        // verify that new name is not blank, or exists
        if (TextUtils.isEmpty(renamedFolder.trim())) {
            throw new FolderOperationException(FolderOperationException.FolderOperationError.FOLDER_NAME_BLANK);
        }

        // The descriptor must name an existing folder, because the loaded record is used without a
        // null check.
        FolderRecord folderRecord = folderRecordDao.load(folderDescriptor.getId());
        folderRecord.setName(renamedFolder.trim());
        try {
            folderRecordDao.update(folderRecord);
        } catch (android.database.sqlite.SQLiteException e) {
            // most likely unique constraint violation in the name - folder exists
            folderRecordDao.refresh(folderRecord);
            throw new FolderOperationException(FolderOperationException.FolderOperationError.FOLDER_NAME_EXISTS);
        }

        // if success, return new descriptor with new folder name
        return new FolderDescriptor(folderRecord.getId(),
                renamedFolder.trim(),
                folderDescriptor.getThumbnailPath(),
                folderDescriptor.getCapturesCount());
    }

    @Override
    public boolean setCurrentFolder(FolderDescriptor folderDescriptor) throws Exception {
        FolderRecord folderRecord = folderRecordDao.load(folderDescriptor.getId());
        if (folderRecord == null) {
            throw new FolderOperationException(FolderOperationException.FolderOperationError.FOLDER_NOT_FOUND);
        }

        // Only the id is stored. Nothing else about the folder changes.
        setCurrentFolderId(folderRecord.getId());

        // if success, return true
        return true;
    }

    @Override
    public FolderDescriptor getCurrentFolder() throws Exception {
       // Falls back to the default folder, creating and selecting it when the stored current
       // folder is missing.
       return buildFolderDescriptorForFolder(getCurrentFolderOrCreateDefault());
    }

    @Override
    public FolderDescriptor deleteFolder(FolderDescriptor folderDescriptor) throws Exception {
        FolderRecord folderRecord = folderRecordDao.load(folderDescriptor.getId());
        if (folderRecord != null) {

            // a folder with captures is supported by deleting those captures individually
            List<SpikeCaptureDescriptor> allCaptures = allCaptures(folderDescriptor);
            for (SpikeCaptureDescriptor captureDescriptor : allCaptures) {
                deleteCapture(captureDescriptor);
            }

            // delete folder associated
            folderRecordDao.delete(folderRecord);
        }

        // if success, return the same descriptor that was used to delete
        return folderDescriptor;
    }

    @Override
    public FolderDescriptor moveToFolder(FolderDescriptor folderDescriptor, List<SpikeCaptureDescriptor> captureList) throws Exception {
        FolderRecord folderRecord = folderRecordDao.load(folderDescriptor.getId());
        if (folderRecord != null) {
            // load the records and move to new folder

            List<String> captureUuids = new ArrayList<>();
            for (SpikeCaptureDescriptor descriptor : captureList) {
                captureUuids.add(descriptor.getUuid());
            }

            // UUIDs with no record are skipped silently. updateInTx writes all matched records in
            // one transaction.
            List<CaptureRecord> records = captureRecordDao.queryBuilder().where(CaptureRecordDao.Properties.Uuid.in(captureUuids)).list();
            for (CaptureRecord record : records) {
                record.setFolderRecord(folderRecord);
            }

            captureRecordDao.updateInTx(records);
        }

        // When the folder was not found, a not-found error is thrown instead of a descriptor.
        if (folderRecord == null) {
            throw new FolderOperationException(FolderOperationException.FolderOperationError.FOLDER_NOT_FOUND);
        }
        // Refreshes the cached capture list so the returned count includes the captures just
        // moved.
        folderRecord.resetCaptures();
        // if success, return a new descriptor with the new number of items for selected folder
        return buildFolderDescriptorForFolder(folderRecord);
    }

    @Override
    public DeviceCalibration getCalibrationForDevice() throws Exception {
        // Returns the first calibration row, or null when there is none. setDeviceCalibration
        // keeps at most one row.
        CalibrationRecord calibrationRecord = calibrationRecordDao.queryBuilder().limit(1).unique();
        if (calibrationRecord == null){
            return null;
        }

        return new DeviceCalibration(
                calibrationRecord.getModelIdentifier(),
                calibrationRecord.getDisplayName(),
                calibrationRecord.getHorizontalViewAngle(),
                calibrationRecord.getVerticalViewAngle(),
                calibrationRecord.getGyroSupported());
    }

    @Override
    public void setDeviceCalibration(DeviceCalibration deviceCalibration) throws Exception {
        // The table is cleared and then one row is inserted, so only the latest calibration is
        // kept.
        calibrationRecordDao.deleteAll();
        calibrationRecordDao.insert(new CalibrationRecord(
                null,
                deviceCalibration.getModelIdentifier(),
                deviceCalibration.getDisplayName(),
                deviceCalibration.getHorizontalViewAngle(),
                deviceCalibration.getVerticalViewAngle(),
                true,
                deviceCalibration.isGyroSupported()));
    }

    @Override
    public Subscription getSubscription() {
        SubscriptionRecord subscriptionRecord = getSubscriptionRecord();
        if (subscriptionRecord != null){
            // Returns null when no subscription row is stored.
            return Subscription.createFromDatabaseRecord(subscriptionRecord.getTrialStartDate(),
                    subscriptionRecord.getTrialEndDate(),
                    subscriptionRecord.getStatus(),
                    subscriptionRecord.getLastUpdateTimestamp());
        }
        return null;
    }

    @Override
    public long getSubscriptionLastUpdateTimestamp() {
        SubscriptionRecord record = getSubscriptionRecord();
        // Returns 0 when no subscription has been stored.
        return (record !=null) ? record.getLastUpdateTimestamp() : 0;
    }

    private SubscriptionRecord getSubscriptionRecord() {
        List<SubscriptionRecord> records = subscriptionRecordDao.queryBuilder().list();
        // Takes the first row of an unordered query. updateSubscription keeps at most one row.
        return records.isEmpty()? null : records.get(0);
    }

    @Override
    public void updateSubscription(Subscription subscription) {
        // A null subscription is ignored and the stored row is kept.
        if (subscription != null){
            subscriptionRecordDao.deleteAll();
            subscriptionRecordDao.insert(new SubscriptionRecord(
                    subscription.getTrialStartDate(),
                    subscription.getTrialEndDate(),
                    subscription.getStatus(),
                    subscription.getLastUpdateTime()));
        }
    }

    @Override
    public SpikeImageDescriptor saveImage(Bitmap bitmap, String imageIdentifier, ImageType type) throws Exception {

        // A null identifier means a new image under a freshly generated identifier. A given
        // identifier saves under that identifier.
        String identifier = (imageIdentifier != null) ?
                imageIdentifier : imageRepository.generateImageIdentifier();

        return imageRepository.saveImage(identifier, type, bitmap);
    }

    @Override
    public SpikeImageDescriptor getImage(String identifier, ImageType type) throws Exception {
        // These image methods pass straight through to the image repository.
        return imageRepository.getImage(identifier, type);
    }

    @Override
    public SpikeImageDescriptor getNewImageDescriptor(ImageType type) throws Exception {
        return imageRepository.getNewImageDescriptor(type);
    }

    @Override
    public boolean deleteImage(String identifier, ImageType type) throws Exception {
        return imageRepository.deleteImage(identifier, type);
    }

    private void importFilesystemCapturesIfNeeded() {
        // Determine if any captures exist in the new DB format and if not, see if any captures in the file system need to be imported

        try{
            long count = captureRecordDao.count();
            // The import runs only when there are no capture records and no folder records, and
            // the repository reports at least one capture. A successful import creates the default
            // folder, so the folder count stops it from running again.
            if ((count == 0) && (folderRecordDao.count() == 0) && (captureRepository.getCapturesCount() != 0)){

                Log.d("DbMigration", "Migrating filesystem captures to database");

                try {
                    // Every imported capture goes into the default folder. That folder is not made
                    // current here; getCurrentFolderOrCreateDefault later finds it by name.
                    FolderRecord defaultFolder = findOrCreateDefaultFolder();

                    // Add Captures
                    List<SpikeCapture> fileSystemCaptures;
                    // Each capture is read from the filesystem so that its UUID, paths, timestamp
                    // and type can be copied into a record.
                    fileSystemCaptures = captureRepository.allCaptures();

                    List<CaptureRecord> captureRecords = new ArrayList<>();
                    for (SpikeCapture capture : fileSystemCaptures) {
                        captureRecords.add(new CaptureRecord(null,
                                capture.getCaptureUUID(),
                                capture.getCaptureFolderPath(),
                                capture.getRepresentativeImageThumbnailPath(),
                                capture.getCreatedTimestamp(),
                                capture.getCaptureType().toString(),
                                defaultFolder.getId()));
                    }

                    Log.d("DbMigration","Found " + captureRecords.size() + " filesystem captures to migrate");
                    // All records are inserted in one transaction, so a failure inserts none and
                    // the partial import is undone so it runs again next time.
                    captureRecordDao.insertInTx(captureRecords);

                    Log.d("DbMigration", "Finished migrating, captures count: "+ captureRecordDao.count());
                } catch (Exception e) {
                    Log.d("DbMigration","Exception occurred while importing file system captures!");
                    e.printStackTrace();
                    try {
                        // both tables were empty before the import, so clearing them restores that state
                        captureRecordDao.deleteAll();
                        folderRecordDao.deleteAll();
                    } catch (Exception cleanupException) {
                        cleanupException.printStackTrace();
                    }
                }
            }
        } catch (SpikeCaptureRepository.CaptureNotFoundException e){
            Log.d("DbMigration","CaptureNotFoundException:"+ e.getMessage());
            // don't need to import file system captures if there are none present
        }
    }

    private FolderRecord getCurrentFolderOrCreateDefault() throws Exception {
        // With no prefs row, id -1 is looked up. Whenever the load finds no folder, whether
        // because the row is missing or the folder was deleted, the default folder is found or
        // created and stored as current.
        FolderRecord folder = folderRecordDao.load(getCurrentFolderId());
        if (folder == null) {
            folder = findOrCreateDefaultFolder();
            setCurrentFolderId(folder.getId());
        }
        return folder;
    }

    private FolderRecord findOrCreateDefaultFolder() throws Exception {
        // Matches the resource string exactly, without trimming, so a user folder with that same
        // name is reused as the default.
        FolderRecord returnRecord = folderRecordDao.queryBuilder().where(FolderRecordDao.Properties.Name.eq(getDefaultFolderName())).unique();
        if (returnRecord == null) {
            returnRecord = new FolderRecord(null, getDefaultFolderName(), new Date(), new Date());
            folderRecordDao.insert(returnRecord);
        }
        return returnRecord;
    }

    private FolderRecord findOrCreateFolder(String folderName) {
        // Trims the same way createFolder does, so " Trips" and "Trips" resolve to the same
        // folder.
        folderName = folderName.trim();
        FolderRecord returnRecord = folderRecordDao.queryBuilder().where(FolderRecordDao.Properties.Name.eq(folderName)).unique();
        if (returnRecord == null) {
            returnRecord = new FolderRecord(null, folderName, new Date(), new Date());
            folderRecordDao.insert(returnRecord);
        }
        return returnRecord;
    }

    private long getCurrentFolderId() {
        // -1 is returned when no current folder has been stored.
        long currentFolderId = -1;
        PrefsRecord currentFolderPrefsRecord = prefsRecordDao.queryBuilder().where(PrefsRecordDao.Properties.Key.eq(PREFS_KEY_CURRENT_FOLDER)).unique();
        if (currentFolderPrefsRecord != null) {
            currentFolderId = currentFolderPrefsRecord.getLongValue();
        }
        return currentFolderId;
    }

    private void setCurrentFolderId(long folderId) {
        // A null id lets the DAO assign the key. getCurrentFolderId reads this key with unique(),
        // so the table is expected to hold one row per key.
        PrefsRecord currentFolderPrefsRecord = new PrefsRecord(null, PREFS_KEY_CURRENT_FOLDER, folderId);

        prefsRecordDao.insertOrReplace(currentFolderPrefsRecord);
    }

    private FolderDescriptor buildFolderDescriptorForFolder(FolderRecord folderRecord) {
        // The current-folder flag comes from comparing against the stored prefs id on every call.
        boolean isCurrentFolder = (folderRecord.getId() == this.getCurrentFolderId());
        // Clears the cached list so the count and thumbnail come from a fresh query. For example,
        // three captures give a count of 3 and the thumbnail of the first in list order; an empty
        // folder gives a null thumbnail.
        folderRecord.resetCaptures();
        List<CaptureRecord> allCaptureRecords = folderRecord.getCaptures();
        String folderThumbnail = allCaptureRecords.isEmpty() ? null : allCaptureRecords.get(0).getThumbnailPath();

        int capturesCount = allCaptureRecords.size();

        return new FolderDescriptor(folderRecord.getId(), folderRecord.getName(), folderThumbnail, capturesCount, isCurrentFolder);
    }

    protected static String getDefaultFolderName() {
        // The name comes from string resources through the application context, so it follows the
        // device language and needs that context to be available.
        return SpikeApplication.getAppContext().getString(R.string.default_folder_name);
    }
}
