/*
 * Draws a stroked circle of fixed radius around the last point handed to drawOnPoint, which stores
 * the point and invalidates the view so onDraw repaints at the new spot; until a point arrives
 * nothing is drawn.
 */
package com.norvatra.ikecamera.autofocus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class AutoFocusCircularIndicatorView extends View implements AutoFocusIndicatorView {

    private static final int RADIUS = 100;

    /**
     * Held by reference as passed; null until drawOnPoint is first called.
     */
    private Point indicatorCenter;
    private Paint paint;

    public AutoFocusCircularIndicatorView(Context context) {
        super(context);
        initView();
    }

    public AutoFocusCircularIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AutoFocusCircularIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public AutoFocusCircularIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        paint = createPaint();
    }

    /**
     * Runs from every constructor through initView, so a subclass override executes before the
     * subclass's own constructor body.
     */
    protected Paint createPaint() {
        Paint paint = new Paint();
        paint.setStrokeWidth(3f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xeedddddd);
        return paint;
    }

    @Override
    public void drawOnPoint(Point focalPoint) {
        this.indicatorCenter = focalPoint;
        // invalidate schedules a redraw rather than drawing now.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (indicatorCenter != null) {
            canvas.drawCircle(indicatorCenter.x, indicatorCenter.y, RADIUS, paint);
        }
    }

}
