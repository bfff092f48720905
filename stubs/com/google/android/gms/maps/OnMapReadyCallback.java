/*
 * Stand-in for Google Play services Maps (not served by any registry here): only the members the
 * map gallery calls. See README, "Stand-ins".
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
