/*
 * Draws an optional 8-pixel stroke border around this layout in green, red or not at all. The
 * three setters repoint mPaint at one of the paints built in the constructor and invalidate, and
 * onDraw reads mPaint on the next draw pass.
 */
package com.norvatra.spike.app.captures;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CaptureOverlayContainerLayout extends RelativeLayout {

    final Paint mkRedPaint = new Paint();
    final Paint mkGreenPaint = new Paint();
    /**
     * Null marks the no-border state, and onDraw compares the reference against it to skip
     * drawing.
     */
    final Paint mkNoPaint = null;
    private Paint mPaint = mkNoPaint;

    public CaptureOverlayContainerLayout(Context context) {
        this(context, null);
    }

    public CaptureOverlayContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors come through here to enable drawing and set up the paints, so a view
        // built in code with one argument draws a border too.
        setWillNotDraw(false);

        mkRedPaint.setARGB(255, 255, 0, 0);
        mkRedPaint.setStyle(Paint.Style.STROKE);
        mkRedPaint.setStrokeWidth(8f);

        mkGreenPaint.setARGB(255, 0, 255, 0);
        mkGreenPaint.setStyle(Paint.Style.STROKE);
        mkGreenPaint.setStrokeWidth(8f);

        setNoBorder();
    }

    @Override
    protected void onDraw(Canvas can) {
        if (mPaint != mkNoPaint) {
            Rect clipBounds = can.getClipBounds();
            // The rectangle is inset 10 px sideways and 1 px vertically, so a clip of 0,0 to
            // 1080,600 gives a rectangle from (10,1) to (1070,599).
            can.drawRect(new Rect(10, 1, clipBounds.right - 10, clipBounds.bottom - 1), mPaint);
        }
    }

    public void setNoBorder() {
        mPaint = mkNoPaint;
        // invalidate schedules onDraw again; without it the old border would stay until something
        // else redraws the view.
        invalidate();
    }

    public void setSteadyBorder() {
        mPaint = mkGreenPaint;
        invalidate();
    }

    public void setNotSteadyBorder() {
        mPaint = mkRedPaint;
        invalidate();
    }
}
