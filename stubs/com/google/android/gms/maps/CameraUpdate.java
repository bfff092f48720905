/*
 * Stand-in for Google Play services Maps (not served by any registry here): a camera move, which
 * the stand-in GoogleMap ignores. See README, "Stand-ins".
 */
package com.google.android.gms.maps;

public final class CameraUpdate {
}
