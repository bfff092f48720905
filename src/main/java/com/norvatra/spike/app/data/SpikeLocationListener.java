package com.norvatra.spike.app.data;

import android.location.LocationListener;
import android.os.Bundle;

/**
 * LocationListener whose subclasses only need onLocationChanged; provider changes are ignored.
 */
public abstract class SpikeLocationListener implements LocationListener {

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
