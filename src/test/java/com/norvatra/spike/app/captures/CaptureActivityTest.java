package com.norvatra.spike.app.captures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.norvatra.ikecamera.CameraPreview;
import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.TestCaptures;
import com.norvatra.spike.app.data.SpikeDataManager;
import com.norvatra.spike.app.home.HomeActivity;
import com.norvatra.spike.app.models.DeviceCalibration;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.models.SpikePointToPointMeasurement;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.p2p.review.P2PReviewActivity;
import com.norvatra.spike.app.utils.JNIHelper;
import com.norvatra.spike.app.utils.UnitHelper;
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
 * The capture screen as the home screen starts it, for a photo and for point to point: the
 * stand-in laser gives the distance, the sensors the orientation, and the camera delivers a real
 * JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CaptureActivityTest.JpegCamera.class)
public class CaptureActivityTest {

    private static final String ADDRESS = "00:11:22:33:44:66";
    private static final long SAMPLE_NS = 20_000_000L;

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
    private ShadowSensorManager mSensors;
    private ActivityController<CaptureActivity> mController;
    private long mSensorTime;

    /**
     * A phone the capture screen can work with: storage, permissions, Bluetooth on, accelerometer,
     * magnetometer and a back camera. First it drops what an earlier test in the same JVM left in
     * static fields: the data manager and the core (JNIHelper) keep that test's laser distance,
     * compass and position, their times on that test's clock (which starts again at each test, so
     * an old laser reading can still count as fresh), and ButterKnife's debounced clicks stay off
     * after a click whose re-enabling post never ran, which swallows every later click.
     */
    @Before
    public void setUp() {
        mApp = (SpikeApplication) RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(SpikeDataManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(JNIHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((Application) mApp).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(((BluetoothManager) mApp.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        mSensors = shadowOf((SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE));
        mSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        mSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED));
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

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        mApp.getSpikeBluetoothServiceClient().disconnectDevice();
        idle(100);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the capture screen with the home screen's intent and lets its preview come up. */
    private CaptureActivity openCaptureScreen(Intent intent) {
        mController = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        // The system hands the preview its surface once it is laid out
        CameraPreview preview = (CameraPreview) ((ViewGroup) mController.get().findViewById(R.id.camera_preview_container)).getChildAt(0);
        preview.onSurfaceTextureAvailable(new SurfaceTexture(0), 600, 800);
        return mController.get();
    }

    /** Opens the capture screen for a photo, as the home screen's Capture button does. */
    private CaptureActivity openCaptureScreen() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        return openCaptureScreen(CaptureActivity.createPhotoCaptureIntent(home));
    }

    /** Holds the phone upright facing north, level, at a known place. */
    private void sensorsReport() throws Exception {
        SensorManager manager = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0, 9.81f, 0}).setTimestamp(1).build());
        mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED))
                .setValues(new float[]{0, -20, -40}).setTimestamp(1).build());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47);
        fix.setLongitude(8);
        fix.setAltitude(400);
        fix.setAccuracy(4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The data manager's timer hands the data to the screen every 100 ms
        Thread.sleep(300);
        idle(100);
    }

    /** Makes the camera's pictures real JPEGs of the size the capture screen chose. */
    private static Camera.Size cameraTakesJpegs() {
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

    private void report(Sensor sensor, float... values) {
        mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(mSensorTime += SAMPLE_NS).build());
    }

    /** The colour the frame draws at its left edge, near the bottom. */
    private static int borderColour(View frame) {
        Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        return bitmap.getPixel(10, frame.getHeight() - 10);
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
        // The banner that says no laser is connected has the banner style's light text.
        TextView banner = activity.findViewById(R.id.notification_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(activity.getColor(R.color.textOnDark), banner.getCurrentTextColor());
    }

    /**
     * Worked by hand: A is aimed level to the north, 7.65 m, so 8 m from the turning point with the
     * 0.35 m arm. The phone then turns 60° up about its own x axis (east); B is 3.65 m, 4 m from the
     * turning point. Law of cosines: AB² = 8² + 4² - 2·8·4·cos 60° = 48, AB = 4√3 = 6.928 m.
     * A = (north 8, up 0), B = (north 4·cos 60° = 2, up 4·sin 60° = 2√3): horizontal 6 m, B 2√3 m
     * above A.
     */
    @Test
    public void twoPointsWithAGyroTurnBetweenAreReviewedAndSaved() throws Exception {
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        mSensors.addSensor(gyro);
        mSensors.addSensor(rotation);
        SpikeApplication.getSpikeStorage().setDeviceCalibration(new DeviceCalibration("m", "M", 60.0, 45.0, true));
        StandInLaserDevice laser = new StandInLaserDevice(mApp, StandInLaserDevice.Model.POPEYE, "00:11:22:33:44:77", "Laser");
        laser.powerOn();
        laser.aimAt(7.65);
        mApp.getSpikeBluetoothServiceClient().connectDevice(laser.getAddress());
        idle(2000);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_capture_p2p).performClick();
        Intent p2p = shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), p2p.getComponent().getClassName());
        CaptureActivity capture = openCaptureScreen(p2p);
        idle(1000);
        sensorsReport();
        View frame = capture.findViewById(R.id.capture_screen_strategy_overlay_container);
        View shoot = capture.findViewById(R.id.btn_capture_center);
        assertEquals(Color.RED, borderColour(frame));

        // Held still until the gyro's bias estimate is steady
        for (int i = 0; i < 450; i++) {
            report(gyro, 0, 0, 0);
        }
        idle(100);
        assertEquals(Color.GREEN, borderColour(frame));

        // Upright facing north: the rotation vector of 90° about east
        float half = (float) Math.sqrt(0.5);
        report(rotation, half, 0, 0, half);
        cameraTakesJpegs();
        shoot.performClick();
        TestCaptures.waitFor(shoot::isEnabled);

        // 60°/s about the phone's x axis for 50 samples of 20 ms; the first sample only starts
        // the clock
        report(gyro, 0, 0, 0);
        for (int i = 0; i < 50; i++) {
            report(gyro, (float) (Math.PI / 3), 0, 0);
        }
        laser.aimAt(3.65);
        idle(500);
        shoot.performClick();
        ComponentName reviewScreen = new ComponentName(mApp, P2PReviewActivity.class);
        TestCaptures.waitFor(() -> {
            Intent next = shadowOf(capture).peekNextStartedActivity();
            return next != null && reviewScreen.equals(next.getComponent());
        });

        Intent started = shadowOf(capture).getNextStartedActivity();
        P2PReviewActivity review = Robolectric.buildActivity(P2PReviewActivity.class, started).setup().get();
        TextView distance = review.findViewById(R.id.detail_p2p_distance).findViewById(R.id.value_text);
        assertEquals(UnitHelper.getLengthForDisplay(4 * Math.sqrt(3)), distance.getText().toString());
        review.findViewById(R.id.save_button_container).performClick();
        idle(100);
        shadowOf(capture).receiveResult(started, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());

        LocalStorage storage = SpikeApplication.getSpikeStorage();
        TestCaptures.waitFor(() -> !storage.allCaptures().isEmpty() && storage.allCaptures().get(0).getThumbnailPath() != null);
        SpikeCapture saved = storage.getCapture(storage.allCaptures().get(0));
        assertEquals(SpikeCaptureType.POINT_TO_POINT, saved.getCaptureType());
        assertEquals(7.65, saved.getStep(0).getSpikeData().getLaserDistance(), 0.01);
        assertEquals(3.65, saved.getStep(1).getSpikeData().getLaserDistance(), 0.01);
        assertEquals(1, saved.getSpikeMeasurements().size());
        SpikePointToPointMeasurement measurement = (SpikePointToPointMeasurement) saved.getSpikeMeasurements().get(0);
        assertEquals(4 * Math.sqrt(3), measurement.getPointToPointDistance(), 0.01);
        assertEquals(6, measurement.getHorizontalDistance(), 0.01);
        assertEquals(2 * Math.sqrt(3), measurement.getVerticalDistance(), 0.01);
    }
}
