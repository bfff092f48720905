/*
 * The strip keeps two pieces of scroll state, the left page index and its fraction toward the next
 * page. Its own PageListener writes them and onDraw reads them to place the indicator, while tab
 * text colours follow the pager's current item instead. Tabs are equally weighted TextViews
 * rebuilt from the adapter, and updateTabStyles casts every child to TextView, so children must
 * come only from addTab. setViewPager has to come before notifyDataSetChanged, which reads mPager;
 * setTypeface may come earlier, because without a pager every tab is simply left unselected.
 */
package com.norvatra.spike.app.pagerslidingtabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs over a ViewPager: one tab per page titled by the adapter's getPageTitle, a tap on a
 * tab selects its page, and an indicator under the tabs follows the pager while it scrolls. Page
 * changes are handed on to the listener given to setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private static final int INDICATOR_COLOR = 0xFFFF6D00;
    private static final int TAB_TEXT_COLOR = 0xFF757575;
    private static final int SELECTED_TAB_TEXT_COLOR = 0xFF212121;

    private final Paint mIndicatorPaint = new Paint();
    /**
     * Indicator thickness in pixels, fixed once in the constructor from 3 dp.
     */
    private final int mIndicatorHeight;

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;

    /**
     * Left page of the pair on screen and how far, from 0 to just under 1, the pager has moved
     * toward the next one; onDraw places the indicator from these two.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    private Typeface mTypeface;
    private int mTypefaceStyle = Typeface.BOLD;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout without a background skips onDraw by default, which would leave the
        // indicator undrawn.
        setWillNotDraw(false);
        // The cast truncates: at a density of 2.625, 3 dp is 7.875 and becomes 7 px.
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        mIndicatorPaint.setColor(INDICATOR_COLOR);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // The adapter is needed at once, because notifyDataSetChanged reads its count and titles.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have an adapter");
        }
        // Added, not set, so listeners that other code put on the pager keep working.
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setTypeface(Typeface typeface, int style) {
        mTypeface = typeface;
        mTypefaceStyle = style;
        updateTabStyles();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        mCurrentPosition = mPager.getCurrentItem();
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab captures its own index; the page callbacks that follow move the
                // indicator and restyle the tabs.
                mPager.setCurrentItem(position);
            }
        });
        // Width 0 with weight 1 shares the strip equally, so three tabs on 900 px get 300 px each.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void updateTabStyles() {
        // -1 matches no index, so without a pager every tab gets the plain colour.
        int selected = mPager == null ? -1 : mPager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTypeface(mTypeface, mTypefaceStyle);
            tab.setTextColor(i == selected ? SELECTED_TAB_TEXT_COLOR : TAB_TEXT_COLOR);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing to draw without tabs, and a position left over from a larger adapter would point
        // past the last tab.
        if (getChildCount() == 0 || mCurrentPosition >= getChildCount()) {
            return;
        }

        // Between two pages the indicator lies between their tabs, in proportion to the offset.
        View currentTab = getChildAt(mCurrentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // With tab 1 at 300-600, tab 2 at 600-900 and an offset of 0.25, left becomes 375 and
        // right 675; the last tab has no next one, so it keeps its own bounds.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < getChildCount() - 1) {
            View nextTab = getChildAt(mCurrentPosition + 1);
            left += (nextTab.getLeft() - left) * mCurrentPositionOffset;
            right += (nextTab.getRight() - right) * mCurrentPositionOffset;
        }
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Reads the pager's current item rather than the position argument.
            updateTabStyles();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, the indicator snaps to the current item, so no leftover
            // fraction keeps it between two tabs.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                mCurrentPosition = mPager.getCurrentItem();
                mCurrentPositionOffset = 0f;
                invalidate();
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
