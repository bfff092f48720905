package com.norvatra.spike.app.tutorial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.norvatra.spike.app.R;

/**
 * Draw a series of circles, a bit like dots in the middle of the page
 * Each circle represents a page in the tutorial
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Alpha 0-255 applied over indicatorColour so the inactive dots look faded.
     */
    private static final int BACKGROUND_FILL_ALPHA = 120;
    private float mRadius;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mScrollState;
    private int mCurrentPage;
    private float mPageOffset;
    private ViewPager mViewPager;
    private PageIndicatorListener mListener;
    private int indicatorColour;
    private int activeIndicatorColour;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //Don't try to render the circles in edit mode
        if (isInEditMode()) return;

        init(attrs);
    }

    private void init(AttributeSet attrs) {

        // Without attrs, both colours stay 0 and are never given the orange default.
        if (attrs != null) {
            TypedArray custom = getContext().obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
            if (custom != null) {
                this.indicatorColour = custom.getColor(R.styleable.CirclePageIndicator_indicatorColour, getResources().getColor(R.color.ike_orange));
                this.activeIndicatorColour = custom.getColor(R.styleable.CirclePageIndicator_activeIndicatorColour, getResources().getColor(R.color.ike_orange));
                custom.recycle();
            }
        }
        this.mRadius = getResources().getDimension(R.dimen.tutorial_page_indicator_radius);
        setPaintColours();
    }

    private void setPaintColours() {
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(this.indicatorColour);
        // setAlpha must come after setColor, because setColor replaces the alpha.
        mBackgroundPaint.setAlpha(BACKGROUND_FILL_ALPHA);
        mForegroundPaint.setStyle(Paint.Style.FILL);
        mForegroundPaint.setColor(this.activeIndicatorColour);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null) {
            return;
        }

        // This assumes the adapter is still attached; setViewPager only checked it at bind time.
        final int count = mViewPager.getAdapter().getCount();
        // Nothing to draw if pager is empty or set to 0
        if (count == 0) {
            return;
        }

        // Calculate views bounds
        final int width = getWidth();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();


        // Position of the first circle, centring the row horizontally
        final float dY = paddingTop + mRadius;
        // Circles sit at a 3×radius pitch, i.e. a diameter plus a one-radius gap. With a 300px
        // content width, radius 10 and 4 pages, the first centre is 15 + 150 - 60 = 105 past the
        // left padding.
        final float dX = paddingLeft + 1.5f * mRadius +
                ((((width - paddingLeft - paddingRight) / 2.0f) - ((count * 3.0f * mRadius) / 2.0f)));

        // Draw as many circles as required
        for (int iLoop = 0; iLoop < count; iLoop++) {
            final float drawLong = dX + (iLoop * 3.0f * mRadius);
            canvas.drawCircle(drawLong, dY, mRadius, mBackgroundPaint);
        }

        // Draw the selected circle to show which of the items is active
        final float cx = dX + (mCurrentPage * 3.0f * mRadius) + (mPageOffset * 3.0f * mRadius);
        canvas.drawCircle(cx, dY, mRadius, mForegroundPaint);
    }

    /**
     * Bind the indicator to a ViewPager
     *
     * @param view the pager to follow; it must already have an adapter
     */
    public void setViewPager(ViewPager view) {
        // Rebinding to the same pager does nothing, which avoids re-registering the listener.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Detaches this indicator from the old pager so it stops receiving that pager's
            // callbacks.
            mViewPager.setOnPageChangeListener(null);
        }
        // A null view throws a NullPointerException here, and by this point the previous pager has
        // already been detached.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        mViewPager = view;
        mViewPager.setOnPageChangeListener(this);
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.mCurrentPage = position;
        this.mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // During a scroll, onPageScrolled already tracks the position, so the page is only updated
        // here when the pager is idle.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            invalidate();
        }
        // The external listener is told about every selection, whatever the scroll state.
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    /**
     * Allows peeps using the component to set a listener for knowing when pages change
     *
     * @param listener notified with the selected page position
     */
    public void setOnPageChangeListener(PageIndicatorListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Without a pager, the spec size is used even for UNSPECIFIED mode, which may be 0.
        if (specMode == MeasureSpec.EXACTLY || mViewPager == null) {
            //We were told how big to be
            result = specSize;
        } else {
            //Calculate the width according the views count
            final int count = mViewPager.getAdapter().getCount();
            // Count diameters plus count-1 one-radius gaps, plus 1px for rounding. For example, 4
            // pages at radius 10 give 80 + 30 + 1 = 111 plus padding. This is narrower than
            // onDraw's 3×radius pitch span.
            result = (int) (getPaddingLeft() + getPaddingRight()
                    + (count * 2 * mRadius) + (count - 1) * mRadius + 1);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Measure the height
            result = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    public void setIndicatorColour(int indicatorColor) {
        // Rebuilds both paints so the background alpha is reapplied. Nothing is redrawn until the
        // next invalidate.
        this.indicatorColour = indicatorColor;
        setPaintColours();
    }

    public void setActiveIndicatorColour(int activeIndicatorColour) {
        this.activeIndicatorColour = activeIndicatorColour;
        setPaintColours();
    }
}
