/*
 * Takes the database from version 9 to 10 in two steps: it recreates CAPTURE_RECORD from the DAO's
 * table definition and copies the existing rows across, then moves every capture image file into
 * the application's images root folder. Image moves are best-effort. A failure for one image is
 * logged and the loop goes on, and a missing images root skips the move entirely while the table
 * change stays.
 */
package com.norvatra.spike.app.models.database.migrations;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.dao.CaptureRecordDao;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureRepository;
import com.norvatra.spike.app.models.SpikeImage;
import com.norvatra.spike.app.models.SpikeStep;

import java.io.File;

/**
 * Drops the non-null THUMBNAIL_PATH constraint and moves the image files of all captures into the images
 * directory specified in SpikeApplication.
 */
public class V10MigrateCaptureImagesMigration extends AbstractDbMigration {

    private final static String TAG = V10MigrateCaptureImagesMigration.class.getSimpleName();

    private static final int THIS_VERSION = 10;

    @Override
    int getMigratedVersion() {
        return THIS_VERSION;
    }

    @Override
    int getTargetVersion() {
        // Version 9 is what V9AddGyroSupportedMigration returns, so a database below 9 is first
        // brought up through that chain; at exactly 9 the chain is skipped.
        return THIS_VERSION - 1;
    }

    @Override
    AbstractDbMigration getPreviousMigration() {
        return new V9AddGyroSupportedMigration();
    }

    @Override
    void applyMigration(SQLiteDatabase db) {
        dropThumbnailPathNonNullConstraint(db);

        migrateCaptureImagesToImagesDirectory(db);
    }

    private void dropThumbnailPathNonNullConstraint(SQLiteDatabase db) {
        Log.d(TAG, "Removing non-null THUMBNAIL_PATH constraint in CAPTURE_RECORD table");

        // Recreate the table without the constraint, keeping the old one around to copy from.
        db.execSQL("ALTER TABLE CAPTURE_RECORD RENAME TO CAPTURE_RECORD_OLD");

        // Passing false issues a plain CREATE that would fail if CAPTURE_RECORD still existed; the
        // rename above frees the name first.
        CaptureRecordDao.createTable(db, false);

        // Copy rows. All of the old fields should match the new fields, so we can just copy the old column names.
        db.execSQL("INSERT INTO CAPTURE_RECORD"
                + " (_id, UUID, CAPTURE_PATH, THUMBNAIL_PATH, CREATED_AT, TYPE, FOLDER_ID)"
                + " SELECT _id, UUID, CAPTURE_PATH, THUMBNAIL_PATH, CREATED_AT, TYPE, FOLDER_ID"
                + " FROM CAPTURE_RECORD_OLD;");

        db.execSQL("DROP TABLE CAPTURE_RECORD_OLD");
    }

    private void migrateCaptureImagesToImagesDirectory(SQLiteDatabase db) {
        SpikeCaptureRepository repository = new SpikeCaptureRepository(
                SpikeApplication.getDefaultSpikeCaptureRepositoryProvider());

        File imagesRoot = SpikeApplication.getImagesRootFolder();

        // mkdirs also returns false when the folder already exists, so isDirectory tells that case
        // apart from a real failure.
        if (!imagesRoot.mkdirs() && !imagesRoot.isDirectory()) {
            Log.e(TAG, "Failed to make images root directory");
            return;
        }

        // A CaptureNotFoundException ends the whole move but is only logged, so the migration
        // still reports version 10.
        try {
            for (SpikeCapture capture : repository.allCaptures()) {
                for (SpikeStep step : capture.getSpikeSteps()) {
                    for (SpikeImage image : step.getImages()) {
                        try {
                            String currentPath = image.getImagePath();
                            String newName = new File(currentPath).getName();
                            // Only the file name is kept from the stored path, and the file is
                            // looked for in the capture's own folder; a stored name a_thumb.jpg in
                            // capture folder C moves from C/a_thumb.jpg to imagesRoot/a_thumb.jpg.
                            File oldFile = new File(capture.getCaptureFolderPath(), newName);
                            File newFile = new File(imagesRoot, newName);
                            Log.d(TAG, "Moving capture image from " + oldFile.getPath() + " to " + newFile.getPath());
                            if (!oldFile.renameTo(newFile)) {
                                throw new RuntimeException("Couldn't rename image file: " + oldFile.getPath());
                            }

                            // Only the thumbnail's new path is written to the capture row; other
                            // image types move on disk with no database update.
                            if (image.getImageType() == ImageType.THUMB) {
                                // Persist the new name to the database
                                db.execSQL("UPDATE CAPTURE_RECORD SET THUMBNAIL_PATH = ? WHERE UUID = ?",
                                        new String[]{newFile.getPath(), capture.getCaptureUUID()});
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error migrating image file for capture: "
                                    + capture.getCaptureFolderName() + ", " + e);
                        }
                    }
                }
            }
        } catch (SpikeCaptureRepository.CaptureNotFoundException e) {
            Log.e(TAG, "Capture repository exception", e);
        }
    }
}
