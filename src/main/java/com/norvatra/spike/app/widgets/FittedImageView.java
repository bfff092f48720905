/*
 * An ImageView that fills the width it is given and picks its height from the drawable's aspect
 * ratio; the height spec is not used.
 */
package com.norvatra.spike.app.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class FittedImageView extends ImageView {
    public FittedImageView(Context context) {
        super(context);
    }

    public FittedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FittedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable drawable = getDrawable();

        // With no drawable there is no ratio to keep, so the view takes no space.
        if (drawable == null) {
            setMeasuredDimension(0, 0);
            return;
        }

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // For a 200×100 drawable and 600 px of width, the height is 600 * 100 / 200 = 300.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
