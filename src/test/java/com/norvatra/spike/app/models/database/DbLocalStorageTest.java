/*
 * Tests DbLocalStorage through the application's storage and through request objects run directly
 * with execute(bus, storage, null). Each request posts its responses to a private SpikeEventBus
 * whose Recorder keeps every event in mEvents, and lastEvent returns the newest one of a type.
 * openStorage builds a second storage on the same database file and folders. Tests use it to check
 * what was persisted, or what is imported from capture folders on disk; tearDown closes its
 * helper. The tests cover the seeded capture types, folders, creating, saving, listing and
 * deleting captures, image processing, thumbnails, composites, EXIF tags, previews, cloud
 * overwrites, and calibration and subscription records.
 */
package com.norvatra.spike.app.models.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;
import android.util.Pair;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.TestCaptures;
import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.SpikeEventBus;
import com.norvatra.spike.app.captures.images.ImageTransform;
import com.norvatra.spike.app.dao.DaoMaster;
import com.norvatra.spike.app.events.captures.DeleteCapturesRequest;
import com.norvatra.spike.app.events.captures.GetLastCaptureFailureResponse;
import com.norvatra.spike.app.events.captures.GetLastCaptureRequest;
import com.norvatra.spike.app.events.captures.GetLastCaptureSuccessResponse;
import com.norvatra.spike.app.events.captures.ListCapturesInFolderRequest;
import com.norvatra.spike.app.events.captures.ListCapturesInFolderSuccessResponse;
import com.norvatra.spike.app.events.folders.RenameFolderFailureResponse;
import com.norvatra.spike.app.events.folders.RenameFolderRequest;
import com.norvatra.spike.app.events.folders.SaveNewFolderFailureResponse;
import com.norvatra.spike.app.events.folders.SaveNewFolderRequest;
import com.norvatra.spike.app.events.images.DecodeBitmapRequest;
import com.norvatra.spike.app.events.images.DecodeBitmapSuccessResponse;
import com.norvatra.spike.app.events.images.DeleteImagesRequest;
import com.norvatra.spike.app.events.images.GenerateCompositeImagesRequest;
import com.norvatra.spike.app.events.images.GenerateCompositeImagesSuccessResponse;
import com.norvatra.spike.app.events.images.GenerateThumbnailImagesForCaptureRequest;
import com.norvatra.spike.app.events.images.GenerateThumbnailImagesForCaptureSuccessResponse;
import com.norvatra.spike.app.events.images.OptimisticProcessCaptureImageRequest;
import com.norvatra.spike.app.events.images.ProcessCaptureImageRequest;
import com.norvatra.spike.app.events.images.ProcessCaptureImageSuccessResponse;
import com.norvatra.spike.app.events.images.WriteExifToImageRequest;
import com.norvatra.spike.app.events.images.WriteExifToImageSuccessResponse;
import com.norvatra.spike.app.models.DeviceCalibration;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureRepository;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.SpikePointToPointMeasurement;
import com.norvatra.spike.app.models.Subscription;
import com.norvatra.spike.app.models.database.exceptions.FolderOperationException;
import com.norvatra.spike.app.serialisers.SpikeCaptureJSONSerialiser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import de.greenrobot.event.EventBus;

/**
 * The storage jobs through DbLocalStorage on Robolectric's SQLite, with the capture and image
 * folders of the app's root folder providers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DbLocalStorageTest {

    private Application mApp;
    /**
     * Set only by openStorage. It is closed before each reopen and in tearDown, so at most one
     * helper is open.
     */
    private DbOpenHelper mHelper;
    private LocalStorage mStorage;
    private IEventBus mBus;
    /**
     * Filled in posting order, which lastEvent relies on when it searches from the end.
     */
    private final List<Object> mEvents = new ArrayList<>();

    public class Recorder {
        /**
         * Taking Object, this method receives every event type posted on mBus.
         */
        public void onEvent(Object event) {
            mEvents.add(event);
        }
    }

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TestCaptures.mountStorage();
        // A fresh bus for each test, so only responses of requests run here with mBus are
        // recorded, and none from the app's own bus.
        mBus = new SpikeEventBus(new EventBus());
        mBus.register(new Recorder());
        // The application's storage. Tests that reopen replace this field with the new storage.
        mStorage = SpikeApplication.getSpikeStorage();
    }

    @After
    public void tearDown() {
        if (mHelper != null) {
            mHelper.close();
        }
    }

    /** A second storage on the same database and folders, built as the application builds it. */
    private DbLocalStorage openStorage() {
        if (mHelper != null) {
            mHelper.close();
        }
        // The same database name and schema version as the application uses, so the new storage
        // reads the same rows.
        mHelper = new DbOpenHelper(mApp, DbLocalStorage.CAPTURES_DATABASE_NAME, null, DaoMaster.SCHEMA_VERSION);
        return new DbLocalStorage(new DaoMaster(mHelper.getWritableDatabase()).newSession(),
                new SpikeCaptureRepository(SpikeApplication.getDefaultSpikeCaptureRepositoryProvider()),
                new SpikeImageRepository(SpikeApplication.getDefaultSpikeImageRepositoryProvider()));
    }

    /**
     * A single-colour 400 by 300 bitmap, so any decoded pixel can be checked against that colour.
     */
    private static Bitmap photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Scans from the newest event back, so the latest of the type wins. When there is none, the
     * failure lists every recorded event.
     */
    private <T> T lastEvent(Class<T> type) {
        for (int i = mEvents.size() - 1; i >= 0; i--) {
            if (type.isInstance(mEvents.get(i))) {
                return type.cast(mEvents.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + mEvents);
    }

    /**
     * Returns null when no folder has exactly that name.
     */
    private FolderDescriptor folderNamed(String name) throws Exception {
        for (FolderDescriptor folder : mStorage.allFolders()) {
            if (folder.getName().equals(name)) {
                return folder;
            }
        }
        return null;
    }

    @Test
    public void freshDatabaseHasTheCaptureTypes() {
        // Opens the database file read-only, outside the storage, so the seeded rows are read as
        // stored.
        SQLiteDatabase db = database();
        Cursor cursor = db.rawQuery("SELECT NAME FROM CAPTURE_TYPE ORDER BY NAME", null);
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        // The list must hold exactly these two names, sorted by the query.
        assertEquals(Arrays.asList("PHOTO_MEASURE", "POINT_TO_POINT"), names);
    }

    @Test
    public void captureCreatedInANamedFolderMakesThatFolder() throws Exception {
        // The folder name is given with spaces around it, and the saved folder name comes back
        // trimmed.
        SpikeCaptureDescriptor saved = TestCaptures.store(" Roof ");

        assertEquals("Roof", saved.getFolderName());
        assertEquals(1, folderNamed("Roof").getCapturesCount());
    }

    @Test
    public void editedCaptureRewritesItsFileOnly() throws Exception {
        SpikeCapture capture = TestCaptures.read();
        SpikeCaptureDescriptor saved = mStorage.createCapture(capture);

        // Saving the edited capture through its existing descriptor must change the stored capture
        // without adding a second record.
        capture.clearMeasurements();
        mStorage.saveCapture(saved, capture);

        assertTrue(mStorage.getCapture(saved).getSpikeMeasurements().isEmpty());
        assertEquals(1, mStorage.allCaptures().size());
    }

    @Test
    public void cameraImageIsProcessedIntoTheImagesRoot() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        // The optimistic request posts a ProcessCaptureImageRequest rather than doing the
        // processing itself. The test then runs that request.
        new OptimisticProcessCaptureImageRequest(jpeg.toByteArray(), new ImageTransform[0], "shot-1")
                .execute(mBus, mStorage, null);
        lastEvent(ProcessCaptureImageRequest.class).execute(mBus, mStorage, null);

        SpikeImageDescriptor image = lastEvent(ProcessCaptureImageSuccessResponse.class).getImage();
        File file = new File(image.getPath());
        // The processed file lands in the images root as identifier + "-aligned.jpg".
        assertEquals(new File(SpikeApplication.getImagesRootFolder(), image.getIdentifier() + "-aligned.jpg"), file);
        Bitmap decoded = BitmapFactory.decodeFile(file.getPath());
        assertEquals(400, decoded.getWidth());
        int pixel = decoded.getPixel(200, 150);
        // JPEG is lossy, so the red is checked with margins instead of exact values.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
    }

    @Test
    public void thumbnailIsMadeAndRecordedForTheCapture() throws Exception {
        SpikeCapture capture = TestCaptures.read();
        SpikeCaptureDescriptor saved = mStorage.createCapture(capture);
        // A new capture has no thumbnail until one is generated.
        assertNull(saved.getThumbnailPath());

        new GenerateThumbnailImagesForCaptureRequest(saved).execute(mBus, mStorage, null);

        String thumbPath = lastEvent(GenerateThumbnailImagesForCaptureSuccessResponse.class)
                .getCaptureDescriptor().getThumbnailPath();
        String stepId = capture.getFirstStepOrNull().getImageIdentifier();
        assertEquals(new File(SpikeApplication.getImagesRootFolder(), stepId + "-thumb.jpg").getPath(), thumbPath);
        Bitmap thumb = BitmapFactory.decodeFile(thumbPath);
        // The thumbnail is a 180 by 180 square.
        assertEquals(180, thumb.getWidth());
        assertEquals(180, thumb.getHeight());
        // The thumbnail path is recorded on the capture list and on the current folder.
        assertEquals(thumbPath, mStorage.allCaptures().get(0).getThumbnailPath());
        assertEquals(thumbPath, mStorage.getCurrentFolder().getThumbnailPath());
    }

    @Test
    public void measuredCaptureGetsACompositeImageAndThumbnail() throws Exception {
        SpikeCapture capture = TestCaptures.read();
        SpikeCaptureDescriptor saved = mStorage.createCapture(capture);
        String stepId = capture.getFirstStepOrNull().getImageIdentifier();

        new GenerateCompositeImagesRequest(saved).execute(mBus, mStorage, null);

        File composite = new File(SpikeApplication.getImagesRootFolder(), stepId + "-composite.jpg");
        assertEquals(composite, mStorage.getCapture(saved).getShareImageFile());
        assertEquals(64, BitmapFactory.decodeFile(composite.getPath()).getWidth());
        String thumbPath = lastEvent(GenerateCompositeImagesSuccessResponse.class).getCaptureDescriptor().getThumbnailPath();
        assertEquals(new File(SpikeApplication.getImagesRootFolder(), stepId + "-thumb.jpg").getPath(), thumbPath);
        assertEquals(thumbPath, mStorage.allCaptures().get(0).getThumbnailPath());
        // Used only as a check: it throws unless the composite job also posted a request to write
        // the EXIF.
        lastEvent(WriteExifToImageRequest.class);
    }

    @Test
    public void alignedImageIsTaggedWithTheCapturePosition() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        SpikeCapture capture = TestCaptures.read();
        SpikeCaptureDescriptor saved = mStorage.createCapture(capture);

        // Taken at 10:15:30 on 2 March in Auckland (+13:00); the GPS stamps are in UTC.
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed only around the request and restored in finally, so later
        // tests keep their own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        try {
            new WriteExifToImageRequest(saved).execute(mBus, mStorage, null);
        } finally {
            TimeZone.setDefault(zone);
        }

        lastEvent(WriteExifToImageSuccessResponse.class);
        ExifInterface exif = new ExifInterface(capture.getFirstStepOrNull().getImagePath());
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        // Latitude and longitude come from the capture. A negative latitude gives the "S"
        // reference below.
        assertEquals(-36.8501, latLong[0], 1e-4);
        assertEquals(174.7601, latLong[1], 1e-4);
        assertEquals("S", exif.getAttribute(ExifInterface.TAG_GPS_DEST_LATITUDE_REF));
        assertEquals("2026:03:01", exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
        // 10:15:30 at +13:00 is 21:15:30 UTC on the previous day, which is why the GPS date stamp
        // falls a day before the local date.
        assertEquals("21:15:30", exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
        // The description is JSON carrying a "Spike" object.
        assertTrue(new JSONObject(exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION)).has("Spike"));
    }

    @Test
    public void retaggingAnImageKeepsItsDeviceIdWithNoLaserConnected() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        SpikeCapture capture = TestCaptures.read();
        SpikeCaptureDescriptor saved = mStorage.createCapture(capture);
        ExifInterface tagged = new ExifInterface(capture.getFirstStepOrNull().getImagePath());
        // An earlier description with a device_id is written first. The rewrite must carry that id
        // over because no laser is connected.
        tagged.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, "{\"Spike\":{\"device_id\":\"BL0042\"}}");
        tagged.saveAttributes();

        new WriteExifToImageRequest(saved).execute(mBus, mStorage, null);

        String description = new ExifInterface(capture.getFirstStepOrNull().getImagePath())
                .getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
        assertEquals("BL0042", new JSONObject(description).getJSONObject("Spike").getString("device_id"));
    }

    @Test
    public void captureWithoutAFirstStepOrItsImageStillFinishesTheWrite() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        SpikeCapture lostImage = TestCaptures.read();
        SpikeCaptureDescriptor saved = mStorage.createCapture(lostImage);
        // The step's image file is deleted, yet the request must still post success for the same
        // descriptor.
        assertTrue(new File(lostImage.getFirstStepOrNull().getImagePath()).delete());

        new WriteExifToImageRequest(saved).execute(mBus, mStorage, null);

        assertEquals(saved, lastEvent(WriteExifToImageSuccessResponse.class).getCaptureDescriptor());
        // A capture without steps has no image to tag, and its write must also end in success.
        SpikeCaptureDescriptor stepless = mStorage.createCapture(new SpikeCapture(SpikeCaptureType.PHOTO_MEASURE));

        new WriteExifToImageRequest(stepless).execute(mBus, mStorage, null);

        assertEquals(stepless, lastEvent(WriteExifToImageSuccessResponse.class).getCaptureDescriptor());
    }

    @Test
    public void previewIsDecodedScaledDownAndEchoesItsId() throws Exception {
        SpikeImageDescriptor image = mStorage.saveImage(photo(Color.GREEN), null, ImageType.ALIGNED);

        // 7 is an arbitrary identifier that the response must echo. The 100 by 75 target is a
        // quarter of each side of the 400 by 300 photo.
        new DecodeBitmapRequest(7, image.getPath(), 100, 75, new ImageTransform[0]).execute(mBus, mStorage, null);

        DecodeBitmapSuccessResponse response = lastEvent(DecodeBitmapSuccessResponse.class);
        assertEquals(7, response.getIdentifier());
        assertEquals(100, response.getResult().getWidth());
    }

    @Test
    public void discardedImagesAreDeleted() throws Exception {
        SpikeImageDescriptor image = mStorage.saveImage(photo(Color.GREEN), null, ImageType.ALIGNED);
        assertTrue(new File(image.getPath()).isFile());

        // The request is given only the descriptor of the image, and deleting it must remove the
        // file.
        new DeleteImagesRequest(Collections.singletonList(image)).execute(mBus, mStorage, null);

        assertFalse(new File(image.getPath()).exists());
    }

    @Test
    public void capturesAreListedPerFolder() throws Exception {
        // One capture goes into the current folder and one into Roof.
        SpikeCaptureDescriptor inDefault = mStorage.createCapture(TestCaptures.read());
        SpikeCaptureDescriptor inRoof = TestCaptures.store("Roof");

        new ListCapturesInFolderRequest(folderNamed("Roof")).execute(mBus, mStorage, null);

        List<SpikeCaptureDescriptor> listed = lastEvent(ListCapturesInFolderSuccessResponse.class).getCapturesList();
        assertEquals(1, listed.size());
        // Listing Roof returns only its own capture, while allCaptures counts both.
        assertEquals(inRoof.getUuid(), listed.get(0).getUuid());
        assertEquals(2, mStorage.allCaptures().size());
        // The current folder holds the capture created without a folder name.
        assertEquals(inDefault.getUuid(), mStorage.allCaptures(mStorage.getCurrentFolder()).get(0).getUuid());
    }

    @Test
    public void lastCaptureIsTheNewestAndFailsWhenThereIsNone() throws Exception {
        // With no captures, the request answers with a failure response.
        new GetLastCaptureRequest().execute(mBus, mStorage, null);
        lastEvent(GetLastCaptureFailureResponse.class);

        SpikeCaptureDescriptor newer = mStorage.createCapture(TestCaptures.read());
        SpikeCapture older = TestCaptures.read();
        // The older copy is given an explicit earlier timestamp and stored second, so the result
        // depends on timestamps, not on insertion order.
        older.updateTimestamp(new Date(1000000000000L));
        mStorage.createCapture(older);
        new GetLastCaptureRequest().execute(mBus, mStorage, null);

        assertEquals(newer.getUuid(), lastEvent(GetLastCaptureSuccessResponse.class).getCapture().getUuid());
    }

    @Test
    public void deletedCaptureLosesItsRecordFolderAndImages() throws Exception {
        SpikeCapture capture = TestCaptures.read();
        SpikeCaptureDescriptor saved = mStorage.createCapture(capture);
        // A thumbnail is generated first, so there is a thumb file for the delete to remove.
        new GenerateThumbnailImagesForCaptureRequest(saved).execute(mBus, mStorage, null);
        String stepId = capture.getFirstStepOrNull().getImageIdentifier();
        File images = SpikeApplication.getImagesRootFolder();

        new DeleteCapturesRequest(saved).execute(mBus, mStorage, null);

        assertTrue(mStorage.allCaptures().isEmpty());
        assertFalse(new File(saved.getCapturePath()).exists());
        assertFalse(new File(images, stepId + "-aligned.jpg").exists());
        assertFalse(new File(images, stepId + "-thumb.jpg").exists());
    }

    @Test
    public void folderNamesAreTrimmedAndMustBeFilledAndUnique() throws Exception {
        FolderDescriptor site = mStorage.createFolder("  Site  ");
        assertEquals("Site", site.getName());
        mStorage.createFolder("Shed");

        // A name that is blank after trimming is reported through a failure response carrying
        // FOLDER_NAME_BLANK.
        new SaveNewFolderRequest("   ").execute(mBus, mStorage, null);
        assertEquals(FolderOperationException.FolderOperationError.FOLDER_NAME_BLANK,
                lastEvent(SaveNewFolderFailureResponse.class).getException().getError());

        // Renaming to a name that is already taken fails with FOLDER_NAME_EXISTS, and Site keeps
        // its name.
        new RenameFolderRequest(site, "Shed").execute(mBus, mStorage, null);
        assertEquals(FolderOperationException.FolderOperationError.FOLDER_NAME_EXISTS,
                lastEvent(RenameFolderFailureResponse.class).getException().getError());
        assertNotNull(folderNamed("Site"));
    }

    @Test
    public void cloudCapturesAreFoundLocallyAndOverwritten() throws Exception {
        SpikeCapture capture = TestCaptures.read();
        mStorage.createCapture(capture);
        String defaultName = mApp.getString(R.string.default_folder_name);

        // Each pair is (UUID, folder name), and only the captures that are found come back. The
        // flag is false here, where the folder matches, and true below, where the given folder is
        // Elsewhere.
        List<Pair<SpikeCaptureDescriptor, Boolean>> found = mStorage.capturesExist(Arrays.asList(
                new Pair<>(capture.getCaptureUUID(), defaultName),
                new Pair<>("not-here", defaultName)));
        assertEquals(1, found.size());
        assertFalse(found.get(0).second);
        assertTrue(mStorage.captureExists(capture.getCaptureUUID(), "Elsewhere").second);

        // The cloud copy arrives as JSON, measured again on another device.
        String stepId = capture.getFirstStepOrNull().getImageIdentifier();
        capture.clearMeasurements();
        // The last argument, 5.0, is the point-to-point distance checked after the overwrite.
        capture.addMeasurement(new SpikePointToPointMeasurement(stepId, stepId, 1.0, 2.0, 3.0, 4.0, 5.0));
        // The round trip through JSON gives a separate capture object with the same UUID, as a
        // cloud copy would be.
        SpikeCapture fromCloud = new SpikeCaptureJSONSerialiser().deserialise(capture.toJSON());
        List<SpikeCaptureDescriptor> overwritten = mStorage.overwriteCaptures(
                Collections.singletonList(new Pair<>(fromCloud, "Cloud")), true);

        // The overwrite moves the capture into the folder named in its pair, Cloud.
        assertEquals("Cloud", overwritten.get(0).getFolderName());
        SpikeCapture stored = mStorage.getCapture(overwritten.get(0));
        assertEquals(1, stored.getSpikeMeasurements().size());
        assertEquals(5.0, ((SpikePointToPointMeasurement) stored.getSpikeMeasurements().get(0)).getPointToPointDistance(), 1e-9);
        // The stored capture keeps its one step alongside the single new measurement.
        assertEquals(1, stored.getSpikeSteps().size());
    }

    @Test
    public void onlyTheLastDeviceCalibrationIsKept() throws Exception {
        assertNull(mStorage.getCalibrationForDevice());

        mStorage.setDeviceCalibration(new DeviceCalibration("m1", "One", 60.0, 45.0, false));
        mStorage.setDeviceCalibration(new DeviceCalibration("m2", "Two", 62.5, 47.5, true));

        // A reopened storage reads from the database, so the values must have been persisted, not
        // only kept in memory.
        DeviceCalibration stored = (mStorage = openStorage()).getCalibrationForDevice();
        assertEquals("m2", stored.getModelIdentifier());
        assertEquals("Two", stored.getDisplayName());
        assertEquals(62.5, stored.getHorizontalViewAngle(), 1e-9);
        assertEquals(47.5, stored.getVerticalViewAngle(), 1e-9);
        assertTrue(stored.isGyroSupported());
        // Only one calibration row remains after two saves.
        assertEquals(1L, count(mHelper.getReadableDatabase(), "CALIBRATION_RECORD"));
    }

    @Test
    public void onlyTheLastSubscriptionIsKept() throws Exception {
        assertNull(mStorage.getSubscription());
        assertEquals(0L, mStorage.getSubscriptionLastUpdateTimestamp());

        mStorage.updateSubscription(Subscription.createFromDatabaseRecord(1L, 2L, "trialing", 3L));
        mStorage.updateSubscription(Subscription.createFromDatabaseRecord(10L, 20L, "active", 30L));
        // Updating with null leaves the stored subscription in place.
        mStorage.updateSubscription(null);

        Subscription stored = (mStorage = openStorage()).getSubscription();
        assertEquals(10L, stored.getTrialStartDate());
        assertEquals(20L, stored.getTrialEndDate());
        assertEquals("active", stored.getStatus());
        // The last update timestamp, 30, is the fourth value of the record.
        assertEquals(30L, mStorage.getSubscriptionLastUpdateTimestamp());
        assertEquals(1L, count(mHelper.getReadableDatabase(), "SUBSCRIPTION_RECORD"));
    }

    @Test
    public void captureFoldersOnDiskAreImportedIntoAnEmptyDatabase() throws Exception {
        SpikeCapture onDisk = TestCaptures.read();
        // The capture is written only as a folder under the repository root, without a database
        // record.
        onDisk.save(SpikeApplication.getDefaultSpikeCaptureRepositoryProvider().getFile());

        // No capture rows exist yet, so building this storage finds the folder on disk and records
        // it under the default folder name.
        DbLocalStorage reopened = openStorage();

        List<SpikeCaptureDescriptor> captures = reopened.allCaptures();
        assertEquals(1, captures.size());
        assertEquals(onDisk.getCaptureUUID(), captures.get(0).getUuid());
        assertEquals(mApp.getString(R.string.default_folder_name), captures.get(0).getFolderName());
    }

    private SQLiteDatabase database() {
        // The database is opened read-only; the caller must close it.
        return SQLiteDatabase.openDatabase(mApp.getDatabasePath(DbLocalStorage.CAPTURES_DATABASE_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
    }

    static long count(SQLiteDatabase db, String table) {
        // The table name is joined into the SQL as it is given, and the count is read from the
        // single result row.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        return count;
    }
}
