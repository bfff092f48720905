/*
 * A text banner that starts hidden and is shown with an optional text, background color and
 * auto-hide delay. Each show overload builds on the one before it, and hide makes it GONE again.
 */
package com.norvatra.spike.app.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.norvatra.spike.app.R;

/**
 * A {@link TextView} used as a notification banner
 *
 */
public class NotificationBanner extends TextViewWithFont {

    public NotificationBanner(final Context context) {
        this(context, null);
    }

    /**
     * The style comes from the notificationBannerStyle theme attribute instead of textViewStyle.
     */
    public NotificationBanner(final Context context, final AttributeSet attrs) {
        // The theme attribute points at R.style.NotificationBanner.
        super(context, attrs, R.attr.notificationBannerStyle);
        init();
    }

    public NotificationBanner(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden banner takes no layout space.
     */
    private void init() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void show(final String text, final int color) {
        show();
        setBackgroundColor(color);
        setText(text);
    }

    public void show(final String text, final int color, final int autoHideMillis) {
        show(text, color);
        // The hide is posted to this view's message queue and runs once autoHideMillis have
        // passed, for example 3000 for three seconds.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, autoHideMillis);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
