package com.norvatra.spike.app.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that ignores swipes: pages change only through setCurrentItem, so a step-by-step
 * procedure cannot be skipped by the user.
 */
public class ViewPagerNoSwipey extends ViewPager {

    public ViewPagerNoSwipey(Context context) {
        super(context);
    }

    public ViewPagerNoSwipey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
