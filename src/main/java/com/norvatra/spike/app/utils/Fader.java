/*
 * Declares fade and visibility operations for a view, with separately set fade-in and fade-out
 * durations and start delays.
 */
package com.norvatra.spike.app.utils;

/**
 * Simple interface defining standard view animation behavior
 */
public interface Fader {
    void fadeIn();

    void fadeOut();

    public void hide();

    public void show();

    void setFadeInDuration(long duration);

    void setFadeOutDuration(long duration);

    void setFadeInDelay(long delay);

    void setFadeOutDelay(long delay);
}
