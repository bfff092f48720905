/*
 * Stand-in for Google Play services Maps (not served by any registry here): a marker on a
 * stand-in GoogleMap. See README, "Stand-ins".
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng mPosition;

    public Marker(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void remove() {
    }
}
