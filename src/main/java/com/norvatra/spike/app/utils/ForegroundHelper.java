/*
 * Tracks whether the app as a whole is in the foreground by watching every activity's resume and
 * pause, and tells registered listeners when that changes. A pause counts as going to the
 * background only if no activity resumes within CHECK_DELAY milliseconds. Switching activities
 * pauses one and resumes another, so it fires nothing. One shared instance is registered with the
 * application for these callbacks.
 */
package com.norvatra.spike.app.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundHelper implements Application.ActivityLifecycleCallbacks {
    public static final long CHECK_DELAY = 1000;
    public static final String TAG = ForegroundHelper.class.getName();

    private static ForegroundHelper instance;

    /**
     * A copy-on-write list lets listeners be added while callbacks iterate over it.
     */
    private List<ForegroundHelperListener> listeners = new CopyOnWriteArrayList<ForegroundHelperListener>();
    /**
     * Starts as background, so the first resume reports going foreground.
     */
    private boolean foreground = false, paused = true;
    /**
     * Handler() attaches to the looper of the thread that constructs it, and the delayed check
     * runs there.
     */
    private Handler handler = new Handler();
    /**
     * The pending background check; only the latest is kept, and each resume or pause cancels it.
     */
    private Runnable check;

    /**
     * Creates the shared instance and registers it for activity lifecycle callbacks.
     * Calling this is optional, as get() initialises lazily.
     */
    public static ForegroundHelper init(Application application) {
        if (instance == null) {
            instance = new ForegroundHelper();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundHelper get(Application application) {
        if (instance == null) {
            init(application);
        }
        return instance;
    }

    public void addListener(ForegroundHelperListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;

        if (check != null) {
            handler.removeCallbacks(check);
        }

        if (wasBackground) {
            Log.i(TAG, "went foreground");
            for (ForegroundHelperListener l : listeners) {
                try {
                    // Exceptions are caught per listener so one failing listener does not stop the
                    // rest.
                    l.onBecameForeground();
                } catch (Exception exc) {
                    Log.e(TAG, "Listener threw exception!", exc);
                }
            }
        } else {
            Log.i(TAG, "still foreground");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (check != null) {
            handler.removeCallbacks(check);
        }

        // Example: activity A pauses and B resumes 200 ms later, so the resume cancels this check
        // and foreground stays true. With no resume within 1000 ms, the check finds foreground and
        // paused both set and reports background.
        handler.postDelayed(check = new Runnable() {
            @Override
            public void run() {
                if (foreground && paused) {
                    foreground = false;
                    Log.i(TAG, "went background");
                    for (ForegroundHelperListener l : listeners) {
                        if (l != null) {
                            try {
                                l.onBecameBackground();
                            } catch (Exception exc) {
                                Log.e(TAG, "Listener threw exception!", exc);
                            }
                        }
                    }
                } else {
                    Log.i(TAG, "still foreground");
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
