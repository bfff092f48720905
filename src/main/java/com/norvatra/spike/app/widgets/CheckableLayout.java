package com.norvatra.spike.app.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * Grid cell of the capture galleries. The grids use CHOICE_MODE_MULTIPLE_MODAL, so the list checks
 * and unchecks this view; a checked cell is covered by a translucent tint.
 */
public class CheckableLayout extends FrameLayout implements Checkable {

    private static final int CHECKED_TINT = 0x8033B5E5;

    private boolean mChecked;

    public CheckableLayout(Context context) {
        super(context);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        setForeground(checked ? new ColorDrawable(CHECKED_TINT) : null);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
