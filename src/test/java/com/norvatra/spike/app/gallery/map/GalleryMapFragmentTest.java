package com.norvatra.spike.app.gallery.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.norvatra.spike.app.SpikeApplication;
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
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.utils.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The map gallery: one marker per stored capture at its target, a tap opens that capture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryMapFragmentTest {

    private static SpikeLocation location(LocationType type, double latitude, double longitude) {
        SpikeLocation location = new SpikeLocation(type);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static SpikeCaptureDescriptor store(double targetLatitude, double targetLongitude) throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        SpikeImageDescriptor image = SpikeApplication.getSpikeStorage().saveImage(photo, null, ImageType.ALIGNED);
        SpikeData data = new SpikeData();
        data.setLocalLocation(location(LocationType.LOCAL, -41.0, 174.0));
        data.setTargetLocation(location(LocationType.TARGET, targetLatitude, targetLongitude));
        SpikeCapture capture = new SpikeCapture(SpikeCaptureType.PHOTO_MEASURE);
        capture.addStep(new SpikeStep(data, new SpikeCameraData("model", 400, 300, 60.0, 45.0, 0, 0, true),
                new SpikeImage(image.getIdentifier(), image.getPath(), ImageType.ALIGNED)));
        return SpikeApplication.getSpikeStorage().createCapture(capture);
    }

    private static void waitFor(List<GoogleMap> map, int markers) throws InterruptedException {
        for (int i = 0; i < 200 && (map.isEmpty() || map.get(0).getMarkers().size() < markers); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void eachCaptureIsAMarkerAtItsTargetAndATapOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Map<String, SpikeCaptureDescriptor> byPlace = new HashMap<>();
        byPlace.put("-41.28,174.77", store(-41.28, 174.77));
        byPlace.put("-36.85,174.76", store(-36.85, 174.76));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GalleryMapFragment fragment = new GalleryMapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        List<GoogleMap> map = new ArrayList<>();
        fragment.mapView.getMapAsync(map::add);
        waitFor(map, 2);

        List<Marker> markers = map.get(0).getMarkers();
        assertEquals(2, markers.size());
        for (Marker marker : markers) {
            String place = marker.getPosition().latitude + "," + marker.getPosition().longitude;
            assertTrue(place, byPlace.containsKey(place));
        }

        Marker tapped = markers.get(1);
        assertTrue(map.get(0).clickMarker(tapped));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        String place = tapped.getPosition().latitude + "," + tapped.getPosition().longitude;
        assertEquals(byPlace.get(place).getCapturePath(), opened.getStringExtra(IntentHelper.EXTRA_SPIKE_CAPTURE_PATH));
    }
}
