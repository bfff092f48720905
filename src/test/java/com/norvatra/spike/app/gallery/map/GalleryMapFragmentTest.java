package com.norvatra.spike.app.gallery.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.TestCaptures;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeLocation;
import com.norvatra.spike.app.utils.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The map gallery: one marker per stored capture at its target, a tap opens that capture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryMapFragmentTest {

    private static SpikeCaptureDescriptor store(double targetLatitude, double targetLongitude) throws Exception {
        SpikeCapture capture = TestCaptures.read();
        SpikeLocation target = capture.getStep(0).getSpikeData().getTargetLocation();
        target.setLatitude(targetLatitude);
        target.setLongitude(targetLongitude);
        return SpikeApplication.getSpikeStorage().createCapture(capture);
    }

    @Test
    public void eachCaptureIsAMarkerAtItsTargetAndATapOpensIt() throws Exception {
        Map<String, SpikeCaptureDescriptor> byPlace = new HashMap<>();
        byPlace.put("-41.28,174.77", store(-41.28, 174.77));
        byPlace.put("-36.85,174.76", store(-36.85, 174.76));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GalleryMapFragment fragment = new GalleryMapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        List<GoogleMap> map = new ArrayList<>();
        fragment.mapView.getMapAsync(map::add);
        TestCaptures.waitFor(() -> !map.isEmpty() && map.get(0).getMarkers().size() == 2);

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
