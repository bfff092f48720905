package com.norvatra.spike.app.utils;

import android.view.animation.Animation;

/**
 * An animation listener whose callbacks do nothing, so subclasses override only those they need.
 */
public abstract class SpikeAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
