/*
 * Stand-in for Firebase Crashlytics, which no registry serves: only the members CrashlyticsTracker
 * calls. Recorded exceptions are written to the log while collection is enabled. See README,
 * "Stand-ins".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics sInstance;

    private boolean mCollectionEnabled = true;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    public void recordException(Throwable throwable) {
        if (mCollectionEnabled) {
            Log.e(TAG, "recorded exception", throwable);
        }
    }
}
