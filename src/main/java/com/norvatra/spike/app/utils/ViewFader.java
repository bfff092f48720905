/*
 * Shows or hides a view either at once or by a delayed fade, posting runnables to a Handler that
 * start fade-in or fade-out animations loaded from resources. Fade-in makes the view visible
 * before animating, and the end of the fade-out sets it to GONE. show, hide and fadeIn cancel any
 * pending fade, while fadeOut only replaces an earlier pending fade-out. The Handler is bound to
 * the looper of the thread that constructs the object, so the runnables run on that thread.
 */
package com.norvatra.spike.app.utils;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norvatra.spike.app.R;

/**
 * Fade in/out animation handler that shows or hides a view with an animation after a delay.
 */
public class ViewFader implements Fader {

    /**
     * Delays and durations are in milliseconds; these defaults hold until a setter changes them.
     */
    private static final long DEFAULT_FADE_IN_DELAY = 200;
    private static final long DEFAULT_FADE_OUT_DELAY = 200;
    private static final long DEFAULT_FADE_IN_DURATION_MS = 200;
    private static final long DEFAULT_FADE_OUT_DURATION_MS = 200;

    private final View mView;
    private Handler mAnimationHandler = new Handler();
    private Animation mFadeInAnimation;
    private Animation mFadeOutAnimation;
    private long mFadeOutDelay;
    private long mFadeInDelay;
    private long mFadeOutDuration;
    private long mFadeInDuration;
    // Runnables control animation of view
    private Runnable mFadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            mView.startAnimation(mFadeOutAnimation);
        }
    };
    private Runnable mFadeInRunnable = new Runnable() {
        @Override
        public void run() {
            // Visibility is set first so the view is drawn during the fade; a view left GONE by a
            // fade-out would otherwise stay hidden.
            mView.setVisibility(View.VISIBLE);
            mView.startAnimation(mFadeInAnimation);
        }
    };

    public ViewFader(View view) {
         mView = view;
        initialiseAnimation();
    }

    private void initialiseAnimation() {
        mFadeInDelay = DEFAULT_FADE_IN_DELAY;
        mFadeOutDelay = DEFAULT_FADE_OUT_DELAY;
        mFadeInDuration = DEFAULT_FADE_IN_DURATION_MS;
        mFadeOutDuration = DEFAULT_FADE_OUT_DURATION_MS;

        // Load animation resources
        mFadeOutAnimation = AnimationUtils.loadAnimation(mView.getContext(), R.anim.fade_out);
        mFadeOutAnimation.setDuration(mFadeOutDuration);
        mFadeOutAnimation.setAnimationListener(new SpikeAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the view and takes it out of layout once the fade-out finishes.
                mView.setVisibility(View.GONE);
            }
        });

        mFadeInAnimation = AnimationUtils.loadAnimation(mView.getContext(), R.anim.fade_in);
        mFadeInAnimation.setDuration(mFadeInDuration);
        mFadeInAnimation.setAnimationListener(new SpikeAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void setFadeInDuration(long fadeInDuration) {
        this.mFadeInDuration = fadeInDuration;
        // The new duration goes straight onto the loaded animation, so the next start uses it.
        if(mFadeInAnimation != null) mFadeInAnimation.setDuration(fadeInDuration);
    }

    @Override
    public void setFadeOutDuration(long fadeOutDuration) {
        this.mFadeOutDuration = fadeOutDuration;
        if(mFadeOutAnimation != null) mFadeOutAnimation.setDuration(fadeOutDuration);
    }

    @Override
    public void setFadeInDelay(long fadeInDelay) {
        // Delays are read only when a fade is posted, so a change does not affect one already
        // pending.
        this.mFadeInDelay = fadeInDelay;
    }

    @Override
    public void setFadeOutDelay(long fadeOutDelay) {
        this.mFadeOutDelay = fadeOutDelay;
    }

    @Override
    public void show() {
        removeCallbacks();
        mView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        removeCallbacks();
        mView.setVisibility(View.GONE);
    }

    @Override
    public void fadeIn() {
        removeCallbacks();
        // A second fadeIn before the delay elapses restarts the delay instead of queuing two runs.
        mAnimationHandler.postDelayed(mFadeInRunnable, mFadeInDelay);
    }

    @Override
    public void fadeOut() {
        // Only a pending fade-out is cancelled; a pending fade-in stays queued and runs before or
        // after it depending on the two delays.
        mAnimationHandler.removeCallbacks(mFadeOutRunnable);
        mAnimationHandler.postDelayed(mFadeOutRunnable, mFadeOutDelay);
    }

    private void removeCallbacks() {
        mAnimationHandler.removeCallbacks(mFadeOutRunnable);
        mAnimationHandler.removeCallbacks(mFadeInRunnable);
    }
}
