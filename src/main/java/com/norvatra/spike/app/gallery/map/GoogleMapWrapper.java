/*
 * Passes map calls through to the GoogleMap given at construction, so every method does nothing
 * when that map is null. In that case addMarker returns null, which callers have to handle.
 */
package com.norvatra.spike.app.gallery.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMapWrapper {
    private final GoogleMap googleMap;

    public GoogleMapWrapper(final GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    public void setMyLocationEnabled(final boolean myLocationEnabled) {
        if (googleMap != null) googleMap.setMyLocationEnabled(myLocationEnabled);
    }

    public void moveCamera(CameraUpdate cameraUpdate) {
        if (googleMap != null) googleMap.moveCamera(cameraUpdate);
    }

    public void clear() {
        if (googleMap != null) googleMap.clear();
    }

    /**
     * drawMarkersForCaptures skips a null marker, so with no map no capture is recorded for marker
     * clicks.
     */
    public Marker addMarker(final MarkerOptions markerOptions) {
        return googleMap != null ? googleMap.addMarker(markerOptions) : null;
    }

    public void setOnMarkerClickListener(final GoogleMap.OnMarkerClickListener onMarkerClickListener) {
        if (googleMap != null) googleMap.setOnMarkerClickListener(onMarkerClickListener);
    }
}
