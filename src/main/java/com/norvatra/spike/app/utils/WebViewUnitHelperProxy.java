/*
 * Exposes UnitHelper's display formatting to JavaScript in a WebView through one lazily created
 * instance whose methods carry @JavascriptInterface. Each method forwards its argument unchanged,
 * so lengths are taken in meters and areas in square meters, and results follow the user's unit
 * preference.
 */
package com.norvatra.spike.app.utils;

import android.webkit.JavascriptInterface;

public class WebViewUnitHelperProxy {

    private static WebViewUnitHelperProxy mInstance;

    private WebViewUnitHelperProxy() {
    }

    public static WebViewUnitHelperProxy getInstance() {
        if (mInstance == null) {
            mInstance = new WebViewUnitHelperProxy();
        }
        return mInstance;
    }

    @JavascriptInterface
    public String getMeasurementForDisplay(double length) {
        return UnitHelper.getLengthForDisplay(length);
    }

    @JavascriptInterface
    public String getSquaredMeasurementForDisplay(double length) {
        // The value is passed on as square meters.
        return UnitHelper.getAreaForDisplay(length);
    }

    @JavascriptInterface
    public String getAngularMeasurementForDisplay(double angle) {
        return UnitHelper.getAngleForDisplay(angle);
    }

    @JavascriptInterface
    public String getLocationMeasurementForDisplay(double degrees) {
        return UnitHelper.getGeoCoordinateForDisplay(degrees);
    }

    @JavascriptInterface
    public String getBearingMeasurementForDisplay(double degrees, boolean trueNorth) {
        return UnitHelper.getBearingMeasurementForDisplay(degrees, trueNorth);
    }
}
