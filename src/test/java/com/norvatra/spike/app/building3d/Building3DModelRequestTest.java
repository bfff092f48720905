/*
 * Builds 3D-model requests from photo-measure captures and checks what the app posts back on its
 * event bus. facade() saves a solid-colour aligned photo and stores a one-step capture whose MAIN
 * measurement marks an alignment polygon. post() sends a Building3DModelRequest and blocks until
 * the Listener queues a success or failure response. The first test unzips the resulting KMZ and
 * checks its entries; the second expects captures without any measurement to fail with the
 * alignment-rectangle message.
 */
package com.norvatra.spike.app.building3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.events.building3d.Building3DModelFailureResponse;
import com.norvatra.spike.app.events.building3d.Building3DModelRequest;
import com.norvatra.spike.app.events.building3d.Building3DModelSuccessResponse;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.LocationType;
import com.norvatra.spike.app.models.SpikeCameraData;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.models.SpikeImage;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.SpikeLocation;
import com.norvatra.spike.app.models.SpikeMeasurementType;
import com.norvatra.spike.app.models.SpikePhotoMeasureMeasurement;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.models.database.LocalStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The 3D model job: photo-measure captures of a folder become a KMZ with one facade each. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Building3DModelRequestTest {

    /**
     * Shared by the Listener and post(): the listener adds each response and post() takes the
     * oldest one; add throws IllegalStateException if more than four responses pile up unread.
     */
    private final BlockingQueue<Object> mResponses = new ArrayBlockingQueue<>(4);
    private LocalStorage mStorage;

    /**
     * Has one onEvent overload per response class, so both the success and the failure outcome
     * reach the queue.
     */
    public class Listener {
        public void onEvent(Building3DModelSuccessResponse response) {
            mResponses.add(response);
        }

        public void onEvent(Building3DModelFailureResponse response) {
            mResponses.add(response);
        }
    }

    /**
     * Storage is mounted and the storage permissions are granted before getSpikeStorage is used,
     * since folders are only handed out on mounted storage with permissions.
     */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mStorage = SpikeApplication.getSpikeStorage();
        // Must be registered before any post() call, or the response would never reach mResponses
        // and the poll would time out.
        SpikeApplication.getEventBus().register(new Listener());
    }

    /** A photo-measure capture facing the given bearing, with a 4 m by 3 m aligned rectangle. */
    private SpikeCaptureDescriptor facade(double bearing, int color) throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        // A null identifier is passed, so the descriptor returned by saveImage supplies the
        // identifier and path used by the step below.
        SpikeImageDescriptor aligned = mStorage.saveImage(photo, null, ImageType.ALIGNED);
        SpikeData data = new SpikeData();
        data.setLaserDistance(10.0);
        data.setTrueBearing(bearing);
        SpikeLocation target = new SpikeLocation(LocationType.TARGET);
        target.setLatitude(-41.2865);
        target.setLongitude(174.7762);
        data.setTargetLocation(target);
        SpikeCapture capture = new SpikeCapture(SpikeCaptureType.PHOTO_MEASURE);
        capture.addStep(new SpikeStep(data, new SpikeCameraData("model", 400, 300, 60.0, 45.0, 0, 0, true),
                new SpikeImage(aligned.getIdentifier(), aligned.getPath(), ImageType.ALIGNED)));
        // The polygon with class 'alignment' spans pixels 50,40 to 350,260, a 300 by 220 region
        // inside the 400 by 300 photo. The stated figures agree with a 4 m by 3 m rectangle: area
        // 4·3 = 12, circumference 2·(4+3) = 14.
        capture.addMeasurement(new SpikePhotoMeasureMeasurement(SpikeMeasurementType.MAIN, new JSONObject(
                "{\"svg\":\"<svg><g><polygon class='alignment' points='50,40 350,40 350,260 50,260'/></g></svg>\","
                        + "\"area\":12.0,\"circumference\":14.0,\"dimensions\":[4.0,3.0]}")));
        return mStorage.createCapture(capture);
    }

    /**
     * Returns the first queued response; the 60 s poll returns null on timeout, which the
     * assertion turns into a failure.
     */
    private Object post(List<SpikeCaptureDescriptor> captures) throws Exception {
        SpikeApplication.getEventBus().post(new Building3DModelRequest(RuntimeEnvironment.getApplication(), captures));
        Object response = mResponses.poll(60, TimeUnit.SECONDS);
        assertNotNull("no answer to the 3D model request", response);
        return response;
    }

    /**
     * Reads one KMZ entry fully into a UTF-8 string; the assertion fails the test if the entry is
     * absent.
     */
    private static String text(ZipFile zip, String name) throws Exception {
        ZipEntry entry = zip.getEntry(name);
        assertNotNull(name + " missing from the KMZ", entry);
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    @Test
    public void twoFacadesBuildOneKmzWithBothWarpedImages() throws Exception {
        // Bearings 0 and 90 give two facades of different colours, each expected to yield its own
        // texture.
        Object response = post(Arrays.asList(facade(0, Color.RED), facade(90, Color.BLUE)));

        // The cast throws ClassCastException if a failure response came back instead.
        String kmz = ((Building3DModelSuccessResponse) response).getFileToShare();
        try (ZipFile zip = new ZipFile(kmz)) {
            Map<String, Long> sizes = new HashMap<>();
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                sizes.put(entry.getName(), entry.getSize());
            }
            // Exactly four entries are expected: two textures, the COLLADA model and doc.kml. Any
            // extra file breaks the test.
            assertEquals(4, sizes.size());
            assertTrue(sizes.get("models/TRANSFORM_0.jpg") > 0);
            assertTrue(sizes.get("models/TRANSFORM_1.jpg") > 0);
            // The model must reference both texture names, and the KML must link to the model.
            String dae = text(zip, "models/output.dae");
            assertTrue(dae.contains("TRANSFORM_0.jpg"));
            assertTrue(dae.contains("TRANSFORM_1.jpg"));
            String kml = text(zip, "doc.kml");
            assertTrue(kml.contains("<href>models/output.dae</href>"));
        }
    }

    @Test
    public void capturesWithoutAnAlignmentRectangleAreRefusedWithItsMessage() throws Exception {
        String missing = RuntimeEnvironment.getApplication().getString(
                com.norvatra.spike.app.R.string.building3d_alignment_rectangle_missing_error);
        // The stored facade is reloaded only to reuse its step, which carries a real aligned
        // image.
        SpikeCapture capture = mStorage.getCapture(facade(0, Color.RED));
        // Both capture types are tried. Neither new capture gets a measurement, so neither has an
        // alignment polygon.
        for (SpikeCaptureType type : Arrays.asList(SpikeCaptureType.POINT_TO_POINT, SpikeCaptureType.PHOTO_MEASURE)) {
            SpikeCapture unmeasured = new SpikeCapture(type);
            unmeasured.addStep(capture.getStep(0));
            Object response = post(Arrays.asList(mStorage.createCapture(unmeasured)));

            // The refusal is matched on the exact localized message from the string resource.
            assertEquals(missing, ((Building3DModelFailureResponse) response).getException().getMessage());
        }
    }
}
