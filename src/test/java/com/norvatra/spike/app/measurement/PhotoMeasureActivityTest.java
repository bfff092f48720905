/*
 * Tests the photo-measure screen by calling its WebView JavaScript interface directly with the
 * JSON the page would send. setUp saves a blank 1000 by 800 image and stores a one-step photo
 * capture with a 5 m laser reading. It also registers a Recorder on the app event bus that
 * collects four request and response types; tearDown unregisters it. measurementDocument asks the
 * interface for the alignment grid, area and dimensions of one rectangle and wraps them as page
 * polygons. The tests cover a normal save through the composite and EXIF, the partner align-only
 * soft save, and a JSON error raised off the main thread becoming a toast.
 */
package com.norvatra.spike.app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.TestCaptures;
import com.norvatra.spike.app.events.captures.PartnerSavePhotoMeasureRequest;
import com.norvatra.spike.app.events.captures.SavePhotoMeasureCaptureRequest;
import com.norvatra.spike.app.events.images.GenerateCompositeImagesRequest;
import com.norvatra.spike.app.events.images.WriteExifToImageSuccessResponse;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCameraData;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.models.SpikeImage;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.SpikeMeasurement;
import com.norvatra.spike.app.models.SpikeMeasurementType;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.models.database.LocalStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The photo-measure screen on a saved photo capture (1000 x 800 picture, laser at 5 m), driven
 * through its page bridge the way the page calls it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMeasureActivityTest {

    /**
     * Pixel corners of a 600 by 300 rectangle from (200,300) to (800,600) inside the 1000 by 800
     * picture.
     */
    private static final String QUAD = "[[200,300],[800,300],[800,600],[200,600]]";

    /**
     * Events can be added by other threads while waitFor reads the last entry, so a copy-on-write
     * list is used.
     */
    private final List<Object> mPosted = new CopyOnWriteArrayList<>();
    private LocalStorage mStorage;
    private SpikeCaptureDescriptor mDescriptor;
    private ActivityController<PhotoMeasureActivity> mController;

    /**
     * Records the requests the screen posts.
     */
    public class Recorder {
        public void onEvent(SavePhotoMeasureCaptureRequest request) {
            mPosted.add(request);
        }

        public void onEvent(PartnerSavePhotoMeasureRequest request) {
            mPosted.add(request);
        }

        public void onEvent(GenerateCompositeImagesRequest request) {
            mPosted.add(request);
        }

        public void onEvent(WriteExifToImageSuccessResponse response) {
            mPosted.add(response);
        }
    }

    private final Recorder mRecorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        // External storage is reported as mounted and both storage permissions are granted before
        // any image is saved or the screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mStorage = SpikeApplication.getSpikeStorage();
        Bitmap picture = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        SpikeData spikeData = new SpikeData();
        spikeData.setLaserDistance(5);
        // The blank bitmap is saved as the aligned image of the step; its identifier and path go
        // into the SpikeImage below.
        SpikeImageDescriptor image = mStorage.saveImage(picture, "step1", ImageType.ALIGNED);
        SpikeCapture capture = new SpikeCapture(SpikeCaptureType.PHOTO_MEASURE);
        capture.addStep(new SpikeStep(spikeData, new SpikeCameraData("model", 1000, 800, 60, 50, 0, 0, true),
                new SpikeImage(image.getIdentifier(), image.getPath(), ImageType.ALIGNED)));
        mDescriptor = mStorage.createCapture(capture);
        SpikeApplication.getEventBus().register(mRecorder);
    }

    @After
    public void tearDown() {
        SpikeApplication.getEventBus().unregister(mRecorder);
    }

    private PhotoMeasureActivity startBridge(android.content.Intent intent) {
        // setup runs the whole lifecycle, which registers the interface on the web view.
        mController = Robolectric.buildActivity(PhotoMeasureActivity.class, intent).setup();
        // The object registered under that name is a PhotoMeasureActivity, so its bridge methods
        // can be called as the page calls them.
        return (PhotoMeasureActivity) shadowOf((android.webkit.WebView) mController.get().findViewById(R.id.web_view))
                .getJavascriptInterface("IkeToolsLibrary");
    }

    /**
     * Builds one page polygon entry: an SVG group holding a polygon with class type and the
     * #00a0e0 stroke, the area, the dimension values, and totalDimension as their sum.
     */
    private static String page(String points, JSONObject dimensions, double area, String type) throws Exception {
        JSONArray values = dimensions.getJSONArray("dimensionValues");
        double total = 0;
        for (int i = 0; i < values.length(); i++) {
            total += values.getDouble(i);
        }
        return new JSONObject()
                .put("shape", "<g><polygon class=\"" + type + "\" points=\"" + points
                        + "\" stroke=\"#00a0e0\" stroke-width=\"4\" fill=\"none\"/></g>")
                .put("totalDimension", total)
                .put("area", area)
                .put("dimensions", values)
                .toString();
    }

    private String measurementDocument(PhotoMeasureActivity bridge) throws Exception {
        // The alignment quad is set first, then the grid and area are asked for the same QUAD.
        bridge.setAlignmentQuad(QUAD);
        JSONObject grid = new JSONObject(bridge.UpdateAlignQuadAndGetGrid(QUAD));
        double area = new JSONObject(bridge.getAreaAndDisplay(QUAD)).getDouble("areaValue");
        // The same four corners as QUAD, in SVG points syntax.
        String points = "200,300 800,300 800,600 200,600";
        // Cut-outs and polylines are empty, so the saved capture holds exactly the alignment and
        // main measurements.
        return "{\"alignment_polygons\":[" + page(points, grid, area, "alignment") + "],"
                + "\"main_polygons\":[" + page(points, new JSONObject(bridge.getDimensionsAndDisplay(QUAD, true)), area, "main") + "],"
                + "\"cutout_polygons\":[],\"polylines\":[]}";
    }

    @Test
    public void pageSaveStoresTheMeasurementsOnTheCaptureAndPostsTheComposite() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PhotoMeasureActivity bridge = startBridge(PhotoMeasureActivity.getNewIntent(context, mDescriptor));
        // The camera data gives a 60° view across 1000 px. At 5 m the half width is 5·tan 30° ≈
        // 2.887 m over 500 px, about 0.005774 m per pixel.
        double metresPerPixel = 5 * Math.tan(Math.toRadians(30)) / 500;

        // false asks for the normal, not the soft, save.
        bridge.saveMeasurement(measurementDocument(bridge), false);

        // the app's request executor saves the capture, draws its composite, then writes its EXIF
        TestCaptures.waitFor(() -> mPosted.get(mPosted.size() - 1) instanceof WriteExifToImageSuccessResponse);
        assertTrue(mController.get().isFinishing());
        SpikeCapture saved = new SpikeCapture(new File(mDescriptor.getCapturePath()));
        assertEquals(2, saved.getSpikeMeasurements().size());
        SpikeMeasurement main = saved.getSpikeMeasurementsOfType(SpikeMeasurementType.MAIN).get(0);
        // 600 × 300 px is 180000 px². Times 0.005774² that is about 6.0 m², so the pixel area has
        // been scaled by the laser distance.
        assertEquals(600 * 300 * metresPerPixel * metresPerPixel, main.getArea(), 1e-3);
        // The first dimension is the 600 px top edge: 600 × 0.005774 ≈ 3.464 m.
        assertEquals(600 * metresPerPixel, main.getDimensions().get(0), 1e-3);
        assertTrue(saved.hasAlignmentMeasurement());
        // the composite shows the saved outline over the photo
        Bitmap photo = BitmapFactory.decodeFile(saved.getFirstStepOrNull().getImagePath());
        Bitmap composite = BitmapFactory.decodeFile(saved.getFirstStepOrNull().getCompositeImagePath());
        // Samples x = 250, 350 up to 750 on the top edge, y = 300. The stroke's blue is 0xe0 while
        // the blank picture has none, so every sample must gain more than 100 in blue.
        for (int x = 250; x < 800; x += 100) {
            assertTrue(Color.blue(composite.getPixel(x, 300)) - Color.blue(photo.getPixel(x, 300)) > 100);
        }
    }

    @Test
    public void partnerAlignOnlySoftSaveHandsOverWithoutTheNormalSave() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PhotoMeasureActivity bridge = startBridge(PhotoMeasureActivity.getNewIntentForPartnerAlignOnly(context, mDescriptor));

        // true asks for the soft save on the partner align-only intent.
        bridge.saveMeasurement(measurementDocument(bridge), true);

        // Exactly one event means no save request, composite or EXIF followed the partner request.
        assertEquals(1, mPosted.size());
        assertTrue(mPosted.get(0) instanceof PartnerSavePhotoMeasureRequest);
        assertTrue(mController.get().isFinishing());
    }

    @Test
    public void pageAlertFromTheBridgeThreadShowsAToast() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final PhotoMeasureActivity bridge = startBridge(PhotoMeasureActivity.getNewIntent(context, mDescriptor));

        // The interface is called from a separate thread, as the WebView would call it.
        Thread bridgeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // "not json" makes parsing fail inside the method, which reports it to the user.
                bridge.getDimensionsAndDisplay("not json", true);
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        // The toast is posted to the main looper, so idling shows it before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.display_error_for_JSON_exception), ShadowToast.getTextOfLatestToast());
    }
}
