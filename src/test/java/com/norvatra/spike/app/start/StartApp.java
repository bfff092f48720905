package com.norvatra.spike.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.preferences.PreferencesHelper;
import com.norvatra.spikebluetooth.standin.StandInLaserDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start command of the README (not part of the test suite, whose names end in Test): boots the
 * app from its manifest on Robolectric, the Application and then the LAUNCHER activity, as a phone
 * would after the user granted the permissions, writes the screen to target/start/screen.png and
 * prints the texts on it. The phone is a Google Pixel 7, which the app's bundled camera
 * calibration file lists, so the home screen shows as on a supported phone.
 *
 *     mvn -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", application = StartApp.OnAPixel7.class)
public class StartApp {

    /** The manifest's application, started on a phone whose model is "Pixel 7", with its sensors. */
    public static class OnAPixel7 extends SpikeApplication {
        @Override
        public void onCreate() {
            ShadowBuild.setModel("Pixel 7");
            ShadowSensorManager sensors = shadowOf((SensorManager) getSystemService(Context.SENSOR_SERVICE));
            for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED,
                    Sensor.TYPE_GYROSCOPE_UNCALIBRATED}) {
                sensors.addSensor(ShadowSensor.newInstance(type));
            }
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);

        pairStandInLaser(app);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("The manifest declares no LAUNCHER activity");
        }
        String name = found.get(0).activityInfo.name;
        System.out.println("LAUNCHER activity: " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(activityClass, launcher.setClassName(app, name)).setup().get();
        settle();

        View root = activity.getWindow().getDecorView().getRootView();
        File png = new File("target/start/screen.png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");

        System.out.println("Visible texts:");
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /**
     * The laser: the stand-in device of stubs/, switched on and aimed at a wall 3 m away, which
     * the phone knows from an earlier pairing (its address is the last used device), so the app
     * reconnects to it as it starts, with Bluetooth on.
     */
    private static void pairStandInLaser(Application app) {
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        StandInLaserDevice laser = new StandInLaserDevice(app, StandInLaserDevice.Model.POPEYE,
                "00:11:22:33:44:55", "Popeye");
        laser.powerOn();
        laser.aimAt(3.0);
        PreferencesHelper.setLastUsedDeviceAddress(app, laser.getAddress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("Laser: " + laser.getDevice().getName() + " " + laser.getAddress()
                + (laser.isConnected() ? ", connected" : ", not connected"));
    }

    /**
     * Lets the main thread and the bus's background threads answer what the start posted.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
