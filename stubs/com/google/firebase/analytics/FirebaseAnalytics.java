/*
 * Stand-in for Firebase Analytics, which no registry serves: only the members SpikeAnalytics calls.
 * Events are written to the log instead of being sent. See README, "Stand-ins".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "event " + name + (params == null ? "" : " " + params));
    }
}
