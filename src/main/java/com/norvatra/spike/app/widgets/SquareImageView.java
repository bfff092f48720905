/*
 * An ImageView that is always as tall as it is wide, with its side taken from the width measure
 * spec.
 */
package com.norvatra.spike.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    // crops to fill the square when created from code
    public SquareImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // getDefaultSize uses the spec size for AT_MOST and EXACTLY, and the suggested minimum
        // width when the spec is UNSPECIFIED.
        final int width = getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);
        setMeasuredDimension(width, width);

    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // The width is passed as the height too, so the superclass sees a square size change.
        super.onSizeChanged(w, w, oldw, oldh);
    }
}
