/*
 * Hosts the measurement web page and drives it from native code: each command method loads a
 * javascript: URL that calls a function on the page's Measurement or spikeViewport objects, so the
 * page must already be loaded for the call to act. Zoom changes reported by the WebViewClient are
 * debounced through a Handler and delivered to a scale listener as the latest scale. Touch events
 * hold that delivery back while a finger is down. Both constructors lead into init, which sets up
 * the client, settings and listener.
 */
package com.norvatra.spike.app.measurement;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvatra.spike.app.photomeasure.PhotoMeasureJSInterface;
import com.norvatra.spike.app.photomeasure.PhotoMeasureWebViewScaleChangedListener;

import java.util.Locale;

public class PhotoMeasureWebView extends WebView implements PhotoMeasureJSInterface {

    private static final String TAG = PhotoMeasureWebView.class.getSimpleName();
    private PhotoMeasureWebViewScaleChangedListener scaleChangedListener;
    /**
     * Latest scale from onScaleChanged; it is read when the runnable fires, not when it is posted.
     */
    private float mNewScale;
    /**
     * True between a first-finger down and the matching up or cancel.
     */
    private boolean mDown;
    /**
     * Set when a scale change arrived while a finger was down and has not been delivered yet.
     */
    private boolean mScaleChanged;

    private Handler mScaleHandler = new Handler();
    /**
     * Sends whatever scale is current when it runs, so reposting it after further changes still
     * delivers only the newest value.
     */
    private Runnable mScaleRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "run: mNewScale: " + mNewScale);
            scaleChangedListener.onScaleChanged(mNewScale);
        }
    };

    public PhotoMeasureWebView(Context context) {
        // Delegates so that init runs whichever constructor is used.
        this(context, null);
    }

    public PhotoMeasureWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public void init(){
        setFitsSystemWindows(true);

        scaleChangedListener = new PhotoMeasureWebViewScaleChangedListener(getResources().getDisplayMetrics(), this);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onScaleChanged(WebView webView, float oldScale, float newScale) {
                Log.d(TAG, "onScaleChanged: oldscale: " + oldScale + " newScale: " + newScale);
                super.onScaleChanged(webView, oldScale, newScale);
                // Only the latest scale is kept. While a finger is down, delivery waits for
                // ACTION_UP or ACTION_CANCEL in onTouchEvent.
                mNewScale = newScale;
                mScaleChanged = true;
                // With no finger down, a burst of changes collapses into one: each change cancels
                // the pending delivery and reposts it. Scales 1.0, 1.2 and 1.4 arriving 100 ms
                // apart deliver only 1.4, 500 ms after the last change.
                if (!mDown) {
                    mScaleChanged = false;
                    mScaleHandler.removeCallbacks(mScaleRunnable);
                    mScaleHandler.postDelayed(mScaleRunnable, 500);
                }
            }

        });

        // Color 0 is fully transparent, so views behind the WebView show through wherever the page
        // draws nothing.
        setBackgroundColor(0);

        // Together with the wide viewport, lays the page out at its own width and then zooms out
        // so the page first fits the screen.
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // The page shows the capture's image from the app's files.
        getSettings().setAllowFileAccess(true);
        // Allows the user to manually zoom in and out.
        getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays active; only the on-screen zoom buttons are hidden.
        getSettings().setDisplayZoomControls(false);

        // true also clears disk-cached files, so page resources are fetched again.
        clearCache(true);
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        Log.d(TAG, "onTouchEvent: " + motionEvent);
        // getAction is compared with the plain constants, so the pointer-down and pointer-up
        // events of extra fingers, which have their own action codes, match neither branch.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            mDown = true;
        } else if (MotionEvent.ACTION_UP == motionEvent.getAction()
                || MotionEvent.ACTION_CANCEL == motionEvent.getAction()) {
            mDown = false;
            if (mScaleChanged) {
                mScaleChanged = false;
                // A change held back during the gesture is sent 100 ms after the finger lifts.
                mScaleHandler.postDelayed(mScaleRunnable, 100);
            }
        }
        return super.onTouchEvent(motionEvent);
    }


    @Override
    public void setAddMode(String shape) {
        // shape is placed between double quotes in the script text, so it must not itself contain
        // a quote or a backslash.
        loadUrl("javascript:Measurement.application.setAddMode(\"" + shape + "\", true)",null);
    }

    @Override
    public void deleteActiveHandle(){
        loadUrl("javascript:Measurement.application.deleteActiveHandle()",null);
    }

    public void activateLayer(String layer){
        loadUrl("javascript:Measurement.Layer.activate(\"" + layer + "\")", null);
    }

    public void save(boolean softSave){
        loadUrl("javascript:Measurement.application.save(" + softSave + ")",null);
    }

    public void softSave(){
        loadUrl("javascript:Measurement.application.softSave()", null);
    }

    public void notifyNewZoomScale(float scale){
        // Locale.US keeps a dot as the decimal separator so the script receives one number: 1.5
        // becomes 1.50000, where a comma locale would give 1,50000 and pass two arguments.
        loadUrl(String.format(Locale.US, "javascript:spikeViewport.notifyNewZoomScale(%.5f)", scale), null);
    }

    public void copyMainPolygonFromAlignment(){
        loadUrl("javascript:Measurement.application.copyMainPolygonFromAlignment()", null);
    }
}
