/*
 * Stores a two-step point-to-point capture through the application's storage and walks it through
 * three screens, checking the texts each one shows. It opens the steps list, clicks the
 * measurement row to reach the two-step display, then uses the detail menu action to reach the
 * detail screen. texts collects every displayed string under a view, including list rows built
 * from the adapter. next asserts which activity was started and builds that activity from the
 * recorded intent.
 */
package com.norvatra.spike.app.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.captures.p2p.P2PFromLastCaptureActivity;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeCameraData;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeCaptureType;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.models.SpikeImage;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.SpikeMeasurementType;
import com.norvatra.spike.app.models.SpikePhotoMeasureMeasurement;
import com.norvatra.spike.app.models.SpikePointToPointMeasurement;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.p2p.twostepdetail.P2PTwoStepDetailActivity;
import com.norvatra.spike.app.p2p.twostepdisplay.P2PTwoStepDisplayActivity;
import com.norvatra.spike.app.utils.UnitHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored point-to-point capture through the steps list, the two-step display and the detail
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class P2PScreensTest {

    /**
     * Both fields are set in setUp before each test.
     */
    private Application mApp;
    private LocalStorage mStorage;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(mApp).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // saveImage and createCapture below write through this application-wide storage.
        mStorage = SpikeApplication.getSpikeStorage();
    }

    /**
     * Each step gets its own single-colour 400 by 300 bitmap, saved as an aligned image, so the
     * two steps have separate images; the laser distance is what the detail screen later shows,
     * for example 10.0 and 12.5.
     */
    private SpikeStep step(int color, double laserDistance) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        SpikeImageDescriptor aligned = mStorage.saveImage(bitmap, null, ImageType.ALIGNED);
        SpikeData data = new SpikeData();
        data.setLaserDistance(laserDistance);
        // The saved descriptor's identifier becomes the step image's identifier, which the
        // point-to-point measurement refers to through getImageIdentifier.
        return new SpikeStep(data, new SpikeCameraData("model", 400, 300, 60.0, 45.0, 0, 0, true),
                new SpikeImage(aligned.getIdentifier(), aligned.getPath(), ImageType.ALIGNED));
    }

    /** Every text shown under a view, list rows included. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                out.addAll(texts(adapter.getView(i, null, (ViewGroup) view)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static Activity next(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity takes the intent the shadow recorded; if nothing was started it
        // returns null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup drives the new activity through its lifecycle up to resumed, so its views are
        // filled before the caller reads them.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void storedCaptureShowsStepsDisplayAndDetail() throws Exception {
        SpikeCapture capture = new SpikeCapture(SpikeCaptureType.POINT_TO_POINT);
        SpikeStep a = step(Color.RED, 10.0);
        SpikeStep b = step(Color.GREEN, 12.5);
        capture.addStep(a);
        capture.addStep(b);
        // A photo-measure measurement before the P2P one: the list's index counts P2P only.
        capture.addMeasurement(new SpikePhotoMeasureMeasurement(SpikeMeasurementType.MAIN,
                new JSONObject("{\"svg\":\"\",\"area\":7.0,\"circumference\":11.0,\"dimensions\":[]}")));
        // Of the last three values, 4.0 is later asserted as the horizontal distance and 5.0 as
        // the point-to-point distance, on both the list and the display.
        capture.addMeasurement(new SpikePointToPointMeasurement(a.getImageIdentifier(), b.getImageIdentifier(), 10.0, 0.0, 3.0, 4.0, 5.0));
        SpikeCaptureDescriptor saved = mStorage.createCapture(capture);

        // A bare Activity serves only as the context for building the intent.
        Activity list = Robolectric.buildActivity(P2PFromLastCaptureActivity.class,
                P2PFromLastCaptureActivity.getNewIntent(Robolectric.buildActivity(Activity.class).get(), saved)).setup().get();
        // Idling the main looper runs work posted during setup, so the list rows exist before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView listView = list.findViewById(android.R.id.list);
        List<String> shown = texts(listView);
        assertTrue(shown.toString(), shown.contains(mApp.getString(R.string.activity_p2p_steps_total_distance)));
        assertTrue(shown.toString(), shown.contains(UnitHelper.getLengthForDisplay(5.0)));

        // Rows: total, header, then the measurement.
        listView.performItemClick(null, 2, 2);
        Activity display = next(list, P2PTwoStepDisplayActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(display.findViewById(R.id.detail_p2p_distance)).contains(UnitHelper.getLengthForDisplay(5.0)));
        assertTrue(texts(display.findViewById(R.id.detail_horizontal_distance)).contains(UnitHelper.getLengthForDisplay(4.0)));

        // The detail menu action is what starts the detail screen that next expects.
        shadowOf(display).clickMenuItem(R.id.action_detail);
        Activity detail = next(display, P2PTwoStepDetailActivity.class);
        List<String> rows = texts(detail.findViewById(android.R.id.list));
        assertTrue(rows.toString(), rows.contains(UnitHelper.getLengthForDisplay(10.0)));
        assertTrue(rows.toString(), rows.contains(UnitHelper.getLengthForDisplay(12.5)));
        // The pitch label must appear exactly twice, as many times as the capture has steps.
        assertEquals(2, countOf(rows, mApp.getString(R.string.pitch)));
    }

    /**
     * Counts exact, case-sensitive matches; an empty list gives 0.
     */
    private static int countOf(List<String> list, String value) {
        int n = 0;
        for (String s : list) {
            if (s.equals(value)) {
                n++;
            }
        }
        return n;
    }
}
