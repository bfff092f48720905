/*
 * Activity that acts only as a relay: on creation it hands itself to a DeepLinkDelegate built over
 * SpikeDeepLinkModuleLoader's routes, then calls finish() right away so it does not stay open.
 */
package com.norvatra.spike.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class SpikeDeepLinkHandler extends Activity {

    private static final String TAG = SpikeDeepLinkHandler.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");

        super.onCreate(savedInstanceState);
        new DeepLinkDelegate(new SpikeDeepLinkModuleLoader())
                .dispatchFrom(this);

        finish();
    }

    public interface Listener {
        void onServiceConnected();
        void onServiceDisconnected();
    }
}
