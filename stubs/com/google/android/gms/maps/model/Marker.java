/*
 * Stand-in for Google Play services Maps (not served by any registry here): a marker on a
 * stand-in GoogleMap. See README, "Stand-ins".
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private final LatLng mPosition;

    public Marker(GoogleMap map, LatLng position) {
        mMap = map;
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void remove() {
        mMap.removeMarker(this);
    }
}
