/*
 * Callbacks ForegroundHelper fires when the whole app enters or leaves the foreground.
 */
package com.norvatra.spike.app.utils;

public interface ForegroundHelperListener {
    public void onBecameForeground();

    public void onBecameBackground();
}
