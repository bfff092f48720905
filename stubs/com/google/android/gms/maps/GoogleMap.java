/*
 * Stand-in for Google Play services Maps (not served by any registry here): a map that draws
 * nothing, keeps the markers it is given and the camera it is moved to, and calls the marker click
 * listener back when a marker is clicked. See README, "Stand-ins".
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private OnMarkerClickListener mOnMarkerClickListener;
    private LatLng mCameraTarget;

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.target;
    }

    /** Where the camera was last moved to. */
    public LatLng getCameraTarget() {
        return mCameraTarget;
    }

    public void clear() {
        mMarkers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options.getPosition());
        mMarkers.add(marker);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** A user's tap on a marker: hands it to the click listener, as the real map does. */
    public boolean clickMarker(Marker marker) {
        return mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
    }

    public void removeMarker(Marker marker) {
        mMarkers.remove(marker);
    }
}
