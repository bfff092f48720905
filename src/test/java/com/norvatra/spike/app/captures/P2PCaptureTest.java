package com.norvatra.spike.app.captures;

import static com.norvatra.spike.app.TestCaptures.waitFor;
import static com.norvatra.spike.app.captures.CaptureActivityTest.cameraTakesJpegs;
import static com.norvatra.spike.app.captures.CaptureActivityTest.idle;
import static com.norvatra.spike.app.captures.CaptureActivityTest.openCaptureScreen;
import static com.norvatra.spike.app.captures.CaptureActivityTest.preparePhone;
import static com.norvatra.spike.app.captures.CaptureActivityTest.sensorsReport;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.home.HomeActivity;
import com.norvatra.spike.app.models.DeviceCalibration;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.models.SpikePointToPointMeasurement;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.p2p.review.P2PReviewActivity;
import com.norvatra.spike.app.utils.UnitHelper;
import com.norvatra.spikebluetooth.standin.StandInLaserDevice;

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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;


/**
 * Point to point from the home screen: the stand-in laser gives the two ranges, the gyro the turn
 * between them, the review shows the distance and Save stores the capture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CaptureActivityTest.JpegCamera.class)
public class P2PCaptureTest {

    private static final long SAMPLE_NS = 20_000_000L;

    private SpikeApplication mApp;
    private ShadowSensorManager mSensors;
    private ActivityController<CaptureActivity> mController;
    private long mSensorTime;

    @Before
    public void setUp() {
        mApp = (SpikeApplication) RuntimeEnvironment.getApplication();
        preparePhone(mApp);
        mSensors = shadowOf((SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE));
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        mApp.getSpikeBluetoothServiceClient().disconnectDevice();
        idle(100);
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
        mController = openCaptureScreen(p2p);
        CaptureActivity capture = mController.get();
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
        waitFor(shoot::isEnabled);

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
        waitFor(() -> {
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
        waitFor(() -> !storage.allCaptures().isEmpty() && storage.allCaptures().get(0).getThumbnailPath() != null);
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
