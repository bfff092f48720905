package com.norvatra.spike.app.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.norvatra.spike.app.R;

/**
 * Standard button with an error highlight state
 *
 */
public class DefaultButton extends ButtonWithFont {

    /**
     * Similar to pressed state.
     */
    public static final int[] STATE_HIGHLIGHT_ERR = new int[] {R.attr.state_highlight_err};

    private boolean mStateHighlightErr;

    public DefaultButton(final Context context) {
        super(context);
    }

    public DefaultButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {
        // Reserves one extra slot in the state array for STATE_HIGHLIGHT_ERR; without it the merge
        // would have no room.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (mStateHighlightErr) {
            // Added only while flagged, so selectors can match state_highlight_err in the same way
            // as state_pressed.
            mergeDrawableStates(drawableState, STATE_HIGHLIGHT_ERR);
        }

        return drawableState;
    }

    /**
     * Sets this {@link Button} as highlighted in error.
     *
     * @param stateHighlightErr whether it is in error
     */
    public void setStateHighlightErr(final boolean stateHighlightErr) {
        mStateHighlightErr = stateHighlightErr;
        // Without this call the drawable keeps showing its old state until some other state change
        // happens.
        refreshDrawableState();
    }
}
