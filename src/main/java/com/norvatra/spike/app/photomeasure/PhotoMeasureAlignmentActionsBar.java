/*
 * Builds the tool bar shown during the alignment step. It inflates its layout into itself, then
 * ButterKnife fills alignmentHelpButton and routes that button's clicks to
 * onBtnAlignmentHelpPressed. Presses go to whichever Callbacks was last set.
 */
package com.norvatra.spike.app.photomeasure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;

public class PhotoMeasureAlignmentActionsBar extends RelativeLayout {

    /**
     * Set by ButterKnife.bind in init, so it is null until the constructor has finished.
     */
    View alignmentHelpButton;

    private Callbacks mCallbackListener;

    public PhotoMeasureAlignmentActionsBar(Context c) {
        this(c, null);
    }

    public PhotoMeasureAlignmentActionsBar(Context c, AttributeSet attributeset) {
        this(c, attributeset, 0);
    }

    public PhotoMeasureAlignmentActionsBar(Context c, AttributeSet attributeSet, int i) {
        super(c, attributeSet, i);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.photomeasure_alignment_actions_bar, this);
        ButterKnife.bind(this);

        // Hides the help button unless SpikeApplication.isSMP() returns true; hidden with GONE,
        // the button takes no space in the layout.
        if (!SpikeApplication.isSMP()) {
            alignmentHelpButton.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the bound click listener; does nothing if no listener has been set.
     */
    public void onBtnAlignmentHelpPressed() {
        if (mCallbackListener != null) {
            mCallbackListener.onAlignmentHelpPressed();
        }
    }

    public void setCallbackListener(Callbacks cb) {
        mCallbackListener = cb;
    }

    interface Callbacks {

        void onAlignmentHelpPressed();

    }

}
