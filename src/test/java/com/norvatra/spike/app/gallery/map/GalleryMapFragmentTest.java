/*
 * Checks the gallery's map tab: after two captures with different target positions are stored, the
 * map fragment holds one marker per capture, and a tap on each marker opens its capture. The test
 * selects the map tab, reads the fragment's marker-to-descriptor map and its marker click listener
 * by reflection, and calls the listener itself for each marker. Each started intent's capture path
 * is matched against the path stored for that marker's position.
 */
package com.norvatra.spike.app.gallery.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.TestCaptures;
import com.norvatra.spike.app.gallery.GalleriesPagerAdapter;
import com.norvatra.spike.app.gallery.GalleryActivity;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeLocation;
import com.norvatra.spike.app.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.norvatra.spike.app.utils.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The gallery's map tab: one marker per stored capture at its target, a tap opens that capture. */
@RunWith(RobolectricTestRunner.class)
public class GalleryMapFragmentTest {

    /**
     * Takes the test capture, moves its first step's target to the given position and stores it,
     * returning the path a marker tap should open.
     */
    private static String store(double targetLatitude, double targetLongitude) throws Exception {
        SpikeCapture capture = TestCaptures.read();
        SpikeLocation target = capture.getStep(0).getSpikeData().getTargetLocation();
        target.setLatitude(targetLatitude);
        target.setLongitude(targetLongitude);
        return SpikeApplication.getSpikeStorage().createCapture(capture).getCapturePath();
    }

    /**
     * The marker's position as "lat,lon", which for the stored -41.28 and 174.77 gives
     * "-41.28,174.77", the same key the test put in its map.
     */
    private static String place(Marker marker) {
        return marker.getPosition().latitude + "," + marker.getPosition().longitude;
    }

    @Test
    public void eachCaptureIsAMarkerAtItsTargetAndATapOpensIt() throws Exception {
        Map<String, String> pathByPlace = new HashMap<>();
        // Each key is written out as the position the capture's target was set to, mapped to the
        // path that tap should open.
        pathByPlace.put("-41.28,174.77", store(-41.28, 174.77));
        pathByPlace.put("-36.85,174.76", store(-36.85, 174.76));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        PagerSlidingTabStrip tabs = gallery.findViewById(R.id.tabs);
        // Clicking the tab strip's child at the map index selects that page.
        tabs.getChildAt(GalleriesPagerAdapter.GALLERY_TAB_MAP).performClick();
        GalleryMapFragment map = (GalleryMapFragment) gallery.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + GalleriesPagerAdapter.GALLERY_TAB_MAP);

        // The markers as the fragment keeps them, and the map as the fragment has it.
        Map<Marker, SpikeCaptureDescriptor> markers = ReflectionHelpers.getField(map, "markersToCaptureDescriptors");
        List<GoogleMap> googleMap = new ArrayList<>();
        // The map arrives through a callback, so it is collected into a list the wait can check.
        map.mapView.getMapAsync(googleMap::add);
        // Markers are placed after the map is ready and the captures load, so both conditions are
        // awaited.
        TestCaptures.waitFor(() -> markers.size() == 2 && !googleMap.isEmpty());
        // A tap on a marker goes to the click listener the fragment set on the map.
        GoogleMap.OnMarkerClickListener listener = ReflectionHelpers.getField(googleMap.get(0), "mOnMarkerClickListener");
        for (Marker marker : markers.keySet()) {
            // The listener returns true for each marker, meaning it handled the tap.
            assertTrue(listener.onMarkerClick(marker));
            Intent opened = shadowOf(gallery).getNextStartedActivity();
            // Each path is removed once matched, so two markers at the same place would fail the
            // second match.
            assertEquals(pathByPlace.remove(place(marker)), opened.getStringExtra(IntentHelper.EXTRA_SPIKE_CAPTURE_PATH));
        }
    }
}
