/*
 * Turns a WebView scale change into a zoom scale, the screen density divided by the new scale, and
 * pushes that value to the JavaScript interface.
 */
package com.norvatra.spike.app.photomeasure;

import android.util.DisplayMetrics;

/**
 * Listener for scale changed events.
 */
public class PhotoMeasureWebViewScaleChangedListener {

    private DisplayMetrics mDisplayMetrics;
    private PhotoMeasureJSInterface mJSInterface;

    public PhotoMeasureWebViewScaleChangedListener(DisplayMetrics displayMetrics, PhotoMeasureJSInterface jsInterface) {
        super();

        mDisplayMetrics = displayMetrics;
        mJSInterface = jsInterface;
    }

    public void onScaleChanged(float scale) {
        final float zoomScale = calculateZoomScale(mDisplayMetrics, scale);
        mJSInterface.notifyNewZoomScale(zoomScale);
    }

    public float calculateZoomScale(DisplayMetrics displayMetrics, float scale) {
        // Example: density 2.0 and scale 4.0 give 0.5; a scale of zero gives infinity rather than
        // an exception.
        return displayMetrics.density / scale;
    }
}
