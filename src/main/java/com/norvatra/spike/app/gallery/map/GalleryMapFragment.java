package com.norvatra.spike.app.gallery.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.events.captures.ListAllCapturesFailureResponse;
import com.norvatra.spike.app.events.captures.ListAllCapturesRequest;
import com.norvatra.spike.app.events.captures.ListAllCapturesSuccessResponse;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeLocation;
import com.norvatra.spike.app.utils.IntentHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows all known captures as markers on a Google Map. Clicking a marker opens the matching capture.
 */
public class GalleryMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    private static final String TAG = "GalleryMapFragment";

    private static final int DEFAULT_MAP_ZOOM_LEVEL = 14;

    MapView mapView;

    private GoogleMapWrapper googleMap;
    private Map<Marker, SpikeCaptureDescriptor> markersToCaptureDescriptors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keyed by the Marker objects returned from addMarker; lookups in onMarkerClick depend on
        // receiving the same instances the map hands back on click.
        markersToCaptureDescriptors = new HashMap<Marker, SpikeCaptureDescriptor>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        mapView.onCreate(savedInstanceState);
        // onMapReady arrives asynchronously, so googleMap stays null until then and every use of
        // it must tolerate that.
        mapView.getMapAsync(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Registered only while resumed, so list responses arriving while paused are dropped and
        // the markers are refreshed on the next resume.
        SpikeApplication.getEventBus().register(this);
        // Before the map is ready the request is skipped here; onMapWrapperReady posts the first
        // one instead, so the list is fetched once on the initial resume rather than twice.
        if (googleMap != null) {
            SpikeApplication.getEventBus().post(new ListAllCapturesRequest());
        }
    }

    @Override
    public void onPause() {
        mapView.onPause();
        SpikeApplication.getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        onMapWrapperReady(new GoogleMapWrapper(map));
    }

    /**
     * Called once the Google Map is ready. Moves the map to the current location
     * and posts the initial ListAllCapturesRequest.
     *
     * @see #onMapReady(GoogleMap)
     */
    public void onMapWrapperReady(GoogleMapWrapper googleMap) {
        // Stored before the request is posted, because the response handler draws through this
        // field.
        this.googleMap = googleMap;
        googleMap.setMyLocationEnabled(true);
        this.googleMap.setOnMarkerClickListener(this);
        moveCameraToCurrentLocation(this.googleMap);
        SpikeApplication.getEventBus().post(new ListAllCapturesRequest());
    }

    /**
     * Move the map to last known location.
     *
     * @param googleMap The map object  to move.
     */
    private void moveCameraToCurrentLocation(GoogleMapWrapper googleMap) {
        // Get the current location from the location manager and zoom to this location.
        LocationManager locationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is consulted; if it has no cached fix the result is null and the
        // camera is left where it is.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, DEFAULT_MAP_ZOOM_LEVEL));
        }
    }

    /**
     * Given a list of {@link com.norvatra.spike.app.models.SpikeCaptureDescriptor} objects, generate markers to draw
     * on the Google Map.
     *
     * @param captureDescriptors List of Capture Descriptors from which to generate markers.
     * @return List of drawn markers.
     */
    public List<Marker> drawMarkersForCaptures(final List<SpikeCaptureDescriptor> captureDescriptors) {
        // Clearing the map and the lookup table together keeps every tracked marker on screen and
        // every drawn marker clickable; stale entries from a previous response would otherwise
        // accumulate.
        googleMap.clear();
        markersToCaptureDescriptors.clear();
        for (SpikeCaptureDescriptor captureDescriptor : captureDescriptors) {
            Marker marker = drawMarkerForCapture(captureDescriptor.getSpikeCapture());
            // Captures without a usable location yield null and are left out, so the returned list
            // can be shorter than the input.
            if (marker != null) markersToCaptureDescriptors.put(marker, captureDescriptor);
        }
        // The order comes from a HashMap key set, so it does not follow the order of the input
        // list.
        return new ArrayList<Marker>(markersToCaptureDescriptors.keySet());
    }

    /**
     * Given a SpikeCapture, draw a marker at its target location.
     *
     * @param spikeCapture Capture to draw
     * @return Drawn Marker, or null if the capture has no usable location.
     */
    public Marker drawMarkerForCapture(final SpikeCapture spikeCapture) {
        final SpikeLocation localLocation = spikeCapture.getRepresentativeLocalLocation();
        final SpikeLocation targetLocation = spikeCapture.getRepresentativeTargetLocation();

        // The local location must be present and valid even though only the target location is
        // plotted.
        if (targetLocation == null || localLocation == null || !localLocation.isValidLocation()) {
            return null;
        }

        final LatLng realLatLng = new LatLng(targetLocation.getLatitude(), targetLocation.getLongitude());
        return googleMap.addMarker(new MarkerOptions()
                .position(realLatLng));
    }

    /**
     * Open the capture belonging to the clicked marker; markers without a capture are removed.
     *
     * @param marker Clicked marker.
     * @return always true, the click is consumed.
     * @see GoogleMap.OnMarkerClickListener#onMarkerClick(com.google.android.gms.maps.model.Marker)
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        final SpikeCaptureDescriptor captureDescriptor = markersToCaptureDescriptors.get(marker);
        if (captureDescriptor != null) {
            IntentHelper.launchGalleryDisplayActivity(getActivity(), captureDescriptor);
        } else {
            // An unknown marker is one this fragment no longer tracks, so it is taken off the map
            // instead of being opened.
            marker.remove();
        }

        // Returning true consumes the click, so the default info window and camera move do not
        // happen.
        return true;
    }

    /**
     * On success, draw the markers for all known captures.
     */
    public void onEventMainThread(final ListAllCapturesSuccessResponse successResponse) {
        drawMarkersForCaptures(successResponse.getCapturesList());
    }

    /**
     * Failures are ignored.
     */
    public void onEventMainThread(final ListAllCapturesFailureResponse failureResponse) {
    }
}
