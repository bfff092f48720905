package com.norvatra.spike.app.captures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.internal.DebouncingOnClickListener;

import com.norvatra.ikecamera.CameraPreview;
import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.TestCaptures;
import com.norvatra.spike.app.data.SpikeDataManager;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.utils.JNIHelper;
import com.norvatra.spikebluetooth.standin.StandInLaserDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

/**
 * The capture screen as the home screen starts it: the stand-in laser gives the distance, the
 * sensors the orientation, and the camera delivers a real JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CaptureActivityTest.JpegCamera.class)
public class CaptureActivityTest {

    private static final String ADDRESS = "00:11:22:33:44:66";

    /** The legacy camera as Robolectric shadows it, except that a picture is a real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        static byte[] sJpeg;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // As on a phone, the picture comes later, on the looper of the thread that opened the
            // camera, not inside takePicture
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(sJpeg, null));
        }
    }

    private SpikeApplication mApp;
    private ActivityController<CaptureActivity> mController;

    @Before
    public void setUp() throws Exception {
        mApp = (SpikeApplication) RuntimeEnvironment.getApplication();
        preparePhone(mApp);
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        mApp.getSpikeBluetoothServiceClient().disconnectDevice();
        idle(100);
    }

    /**
     * A phone the capture screen can work with: storage, permissions, Bluetooth on, accelerometer,
     * magnetometer and a back camera. First it drops what an earlier test in the same JVM left in
     * static fields: the data manager and the core (JNIHelper) keep that test's laser distance,
     * compass and position, their times on that test's clock (which starts again at each test, so
     * an old laser reading can still count as fresh), and ButterKnife's debounced clicks stay off
     * after a click whose re-enabling post never ran, which swallows every later click.
     */
    static void preparePhone(SpikeApplication app) {
        ReflectionHelpers.setStaticField(SpikeDataManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(JNIHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED));
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // What a phone's camera reports and Robolectric's parameters leave out
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("horizontal-view-angle", "60.0");
        parameters.set("vertical-view-angle", "47.0");
        camera.setParameters(parameters);
        camera.release();
        // Robolectric's native graphics look their NIO buffer classes up on first use; when that
        // first use is two background decodes at once (the P2P review's previews) the JVM can
        // abort with "Class not found: java/nio/FloatBuffer". One use here, on the main thread,
        // does the look-up first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        idle(100);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the capture screen the way the home screen does and lets its preview come up. */
    private CaptureActivity openCaptureScreen() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        mController = openCaptureScreen(CaptureActivity.createPhotoCaptureIntent(home));
        return mController.get();
    }

    static ActivityController<CaptureActivity> openCaptureScreen(Intent intent) {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        // The system hands the preview its surface once it is laid out
        CameraPreview preview = (CameraPreview) ((ViewGroup) controller.get().findViewById(R.id.camera_preview_container)).getChildAt(0);
        preview.onSurfaceTextureAvailable(new SurfaceTexture(0), 600, 800);
        return controller;
    }

    /** Holds the phone upright facing north, level, at a known place. */
    static void sensorsReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0, 9.81f, 0}).setTimestamp(1).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED))
                .setValues(new float[]{0, -20, -40}).setTimestamp(1).build());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47);
        fix.setLongitude(8);
        fix.setAltitude(400);
        fix.setAccuracy(4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The data manager's timer hands the data to the screen every 100 ms
        Thread.sleep(300);
        idle(100);
    }

    /** Makes the camera's pictures real JPEGs of the size the capture screen chose. */
    static Camera.Size cameraTakesJpegs() {
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPictureSize();
        camera.release();
        Bitmap photo = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        JpegCamera.sJpeg = out.toByteArray();
        return size;
    }

    @Test
    public void aShotWithTheLaserReadingIsSavedWithItsImagesAndSensorData() throws Exception {
        StandInLaserDevice laser = new StandInLaserDevice(mApp, StandInLaserDevice.Model.POPEYE, ADDRESS, "Laser");
        laser.powerOn();
        laser.aimAt(4.25);
        mApp.getSpikeBluetoothServiceClient().connectDevice(ADDRESS);
        idle(2000);

        CaptureActivity activity = openCaptureScreen();
        idle(1000);
        sensorsReport();
        Camera.Size size = cameraTakesJpegs();

        activity.findViewById(R.id.btn_capture_center).performClick();

        TestCaptures.waitFor(() -> !SpikeApplication.getSpikeStorage().allCaptures().isEmpty()
                && SpikeApplication.getSpikeStorage().allCaptures().get(0).getThumbnailPath() != null);
        SpikeCaptureDescriptor saved = SpikeApplication.getSpikeStorage().allCaptures().get(0);
        SpikeCapture capture = SpikeApplication.getSpikeStorage().getCapture(saved);
        assertEquals(SpikeCaptureType.PHOTO_MEASURE, capture.getCaptureType());
        SpikeStep step = capture.getFirstStepOrNull();
        SpikeData data = step.getSpikeData();
        assertEquals(4.25, data.getLaserDistance(), 0.01);
        // Level and facing magnetic north
        assertEquals(0, data.getPitch(), 1);
        assertEquals(data.getMagneticDeclination(), data.getTrueBearing(), 1);
        assertEquals(47, data.getLocalLocation().getLatitude(), 1e-9);

        // The landscape picture is turned upright and cut to the laser's 90 % crop, with the
        // laser dot drawn at its centre
        String alignedPath = SpikeApplication.getSpikeStorage().getImage(step.getImageIdentifier(), ImageType.ALIGNED).getPath();
        Bitmap aligned = BitmapFactory.decodeFile(alignedPath);
        assertEquals(Math.round(size.height * 0.9f), aligned.getWidth());
        assertEquals(Math.round(size.width * 0.9f), aligned.getHeight());
        int centre = aligned.getPixel(aligned.getWidth() / 2, aligned.getHeight() / 2);
        assertTrue(Color.red(centre) > 100);
        int corner = aligned.getPixel(2, 2);
        assertTrue(Color.blue(corner) > 200 && Color.red(corner) < 50);

        Bitmap thumb = BitmapFactory.decodeFile(saved.getThumbnailPath());
        assertEquals(180, thumb.getWidth());
        ExifInterface exif = new ExifInterface(alignedPath);
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        assertEquals(47, latLong[0], 1e-4);
        assertTrue(new JSONObject(exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION)).has("Spike"));

        // The screen shows the new capture's thumbnail on its left button
        Thread.sleep(300);
        idle(300);
        ImageButton lastCapture = activity.findViewById(R.id.btn_capture_left);
        assertEquals(View.VISIBLE, lastCapture.getVisibility());
        assertEquals(180, ((BitmapDrawable) lastCapture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void withoutAValidLaserReadingNothingIsCapturedAndTheToastSaysWhy() throws Exception {
        CaptureActivity activity = openCaptureScreen();
        sensorsReport();

        activity.findViewById(R.id.btn_capture_center).performClick();
        idle(500);

        assertEquals(activity.getString(R.string.activity_capture_cant_capture_message), ShadowToast.getTextOfLatestToast());
        assertTrue(SpikeApplication.getSpikeStorage().allCaptures().isEmpty());
    }
}
