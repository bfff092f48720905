/*
 * Builds a version-5 captures database by hand, holding one capture whose images sit inside its
 * own capture folder. It then opens that database through DbOpenHelper at DaoMaster.SCHEMA_VERSION
 * so the upgrade steps run, and reads the result back through DbLocalStorage. The checks cover the
 * migrated record, the image files moved into the images root and the tables and columns added
 * later. The capture, its image files and the old database are all prepared before the helper
 * opens anything, because the upgrade works on what is already on disk.
 */
package com.norvatra.spike.app.models.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;

import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.dao.DaoMaster;
import com.norvatra.spike.app.models.DeviceCalibration;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeCameraData;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureRepository;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.models.SpikeImage;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.models.Subscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Opening a version-5 database runs the migrations V6 to V10: new tables, the capture type
 * column, the nullable thumbnail path and the move of capture images into the images root.
 */
@RunWith(RobolectricTestRunner.class)
public class DbUpgradeTest {

    @Test
    public void version5DatabaseIsMigratedToVersion10() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is reported mounted and both storage permissions are granted before anything is
        // written, because the repositories below save images and the capture as files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File capturesRoot = SpikeApplication.getDefaultSpikeCaptureRepositoryProvider().getFile();
        File imagesRoot = SpikeApplication.getImagesRootFolder();

        // A capture in the old layout: its images inside the capture folder.
        SpikeImageRepository images = new SpikeImageRepository(SpikeApplication.getDefaultSpikeImageRepositoryProvider());
        // The 40 by 30 size matches the 40 and 30 passed to SpikeCameraData for the step.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        SpikeImageDescriptor aligned = images.saveImage("step1", ImageType.ALIGNED, photo);
        SpikeImageDescriptor thumb = images.saveImage("step1", ImageType.THUMB, photo);
        SpikeCapture capture = new SpikeCapture(SpikeCaptureType.PHOTO_MEASURE);
        SpikeStep step = new SpikeStep(new SpikeData(), new SpikeCameraData("model", 40, 30, 60.0, 45.0, 0, 0, true),
                new SpikeImage("step1", aligned.getPath(), ImageType.ALIGNED));
        step.setThumbnailImage(new SpikeImage("step1", thumb.getPath(), ImageType.THUMB));
        capture.addStep(step);
        capture.save(capturesRoot);
        File captureFolder = new File(capture.getCaptureFolderPath());
        // Renaming the saved files into the capture folder recreates the old layout; renameTo
        // returns false on failure, so the assertion stops the test before a wrong layout is
        // migrated.
        assertTrue(new File(aligned.getPath()).renameTo(new File(captureFolder, "step1-aligned.jpg")));
        assertTrue(new File(thumb.getPath()).renameTo(new File(captureFolder, "step1-thumb.jpg")));

        // Apart from the database the application opened at start.
        String dbName = "v5_" + DbLocalStorage.CAPTURES_DATABASE_NAME;
        File dbFile = app.getDatabasePath(dbName);
        // The databases directory may not exist yet in a fresh test environment, and
        // openOrCreateDatabase needs its parent folder.
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase v5 = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        v5.execSQL("CREATE TABLE FOLDER_RECORD (_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT NOT NULL UNIQUE,"
                + " CREATED_AT INTEGER NOT NULL, UPDATED_AT INTEGER NOT NULL)");
        v5.execSQL("CREATE TABLE CAPTURE_RECORD (_id INTEGER PRIMARY KEY AUTOINCREMENT, UUID TEXT NOT NULL,"
                + " CAPTURE_PATH TEXT NOT NULL, THUMBNAIL_PATH TEXT NOT NULL, CREATED_AT INTEGER NOT NULL, FOLDER_ID INTEGER)");
        v5.execSQL("CREATE TABLE PREFS_RECORD (_id INTEGER PRIMARY KEY AUTOINCREMENT, KEY TEXT NOT NULL UNIQUE,"
                + " LONG_VALUE INTEGER NOT NULL)");
        ContentValues folder = new ContentValues();
        folder.put("NAME", "Site");
        folder.put("CREATED_AT", 1L);
        folder.put("UPDATED_AT", 1L);
        // The returned row id becomes the capture's FOLDER_ID, which is how the descriptor later
        // reports the folder name "Site".
        long folderId = v5.insert("FOLDER_RECORD", null, folder);
        ContentValues record = new ContentValues();
        record.put("UUID", capture.getCaptureUUID());
        record.put("CAPTURE_PATH", captureFolder.getPath());
        // This path still points inside the capture folder; after the upgrade it is expected to
        // name the same file under the images root.
        record.put("THUMBNAIL_PATH", new File(captureFolder, "step1-thumb.jpg").getPath());
        record.put("CREATED_AT", 1000L);
        record.put("FOLDER_ID", folderId);
        v5.insert("CAPTURE_RECORD", null, record);
        // The stored version 5 is lower than DaoMaster.SCHEMA_VERSION, which is what makes the
        // helper upgrade when it is opened below; closing first lets the helper open the file
        // afresh.
        v5.setVersion(5);
        v5.close();

        // Same file name as above, so the helper opens the hand-built version-5 file rather than
        // the application's own database.
        DbOpenHelper helper = new DbOpenHelper(app, dbName, null, DaoMaster.SCHEMA_VERSION);
        DbLocalStorage storage = new DbLocalStorage(new DaoMaster(helper.getWritableDatabase()).newSession(),
                new SpikeCaptureRepository(SpikeApplication.getDefaultSpikeCaptureRepositoryProvider()), images);

        List<SpikeCaptureDescriptor> captures = storage.allCaptures();
        assertEquals(1, captures.size());
        assertEquals("Site", captures.get(0).getFolderName());
        assertEquals("PHOTO_MEASURE", captures.get(0).getCaptureType());
        // The thumbnail path was rewritten to the images root, and the aligned image was moved
        // there rather than copied.
        assertEquals(new File(imagesRoot, "step1-thumb.jpg").getPath(), captures.get(0).getThumbnailPath());
        assertTrue(new File(imagesRoot, "step1-aligned.jpg").isFile());
        assertFalse(new File(captureFolder, "step1-aligned.jpg").exists());
        // The count runs on the upgraded database through the same helper, and two rows are
        // expected in CAPTURE_TYPE.
        assertEquals(2L, DbLocalStorageTest.count(helper.getReadableDatabase(), "CAPTURE_TYPE"));

        // The tables and columns of V6 to V10 take their records.
        storage.setDeviceCalibration(new DeviceCalibration("m", "M", 60.0, 45.0, true));
        assertTrue(storage.getCalibrationForDevice().isGyroSupported());
        // The last argument, 3L, is the value read back as the last update timestamp.
        storage.updateSubscription(Subscription.createFromDatabaseRecord(1L, 2L, "trialing", 3L));
        assertEquals(3L, storage.getSubscriptionLastUpdateTimestamp());
        // No thumbnail image is set on this capture's step, so creating it exercises storing a
        // capture without one; its image is the aligned file the upgrade moved.
        SpikeCapture unthumbed = new SpikeCapture(SpikeCaptureType.POINT_TO_POINT);
        unthumbed.updateTimestamp(new Date());
        unthumbed.addStep(new SpikeStep(new SpikeData(), new SpikeCameraData("model", 40, 30, 60.0, 45.0, 0, 0, true),
                new SpikeImage("step2", new File(imagesRoot, "step1-aligned.jpg").getPath(), ImageType.ALIGNED)));
        assertEquals("POINT_TO_POINT", storage.createCapture(unthumbed).getCaptureType());
        // Closing the helper releases the upgraded database it opened.
        helper.close();
    }
}
