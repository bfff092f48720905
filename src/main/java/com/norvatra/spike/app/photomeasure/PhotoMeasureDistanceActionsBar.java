/*
 * Builds the tool bar for distance measuring, with an add-line and a remove-line button. Clicks
 * from both go through onClick to the Callbacks listener. The measurement step calls the
 * PhotoMeasureActionsBar methods to select add and to enable remove.
 */
package com.norvatra.spike.app.photomeasure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

public class PhotoMeasureDistanceActionsBar extends RelativeLayout implements View.OnClickListener, PhotoMeasureActionsBar {

    /**
     * Filled by ButterKnife.bind in init, as is mBtnRemove.
     */
    ViewGroup mBtnAdd;

    ViewGroup mBtnRemove;

    private Callbacks mCallbackListener;

    public PhotoMeasureDistanceActionsBar(Context c) {
        this(c, null);
    }

    public PhotoMeasureDistanceActionsBar(Context c, AttributeSet attributeset) {
        this(c, attributeset, 0);
    }

    public PhotoMeasureDistanceActionsBar(Context c, AttributeSet attributeSet, int i) {
        super(c, attributeSet, i);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.photomeasure_distance_actions_bar, this);
        ButterKnife.bind(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this handler, and the view id picks the callback; other ids do
        // nothing.
        switch (view.getId()) {
            case R.id.btn_add_line:
                onBtnAddPressed();
                break;
            case R.id.btn_remove_line:
                onBtnRemovePressed();
                break;
        }
    }

    private void onBtnAddPressed() {
        if (mCallbackListener != null) {
            mCallbackListener.onDistanceActionsAdd();
        }
    }

    private void onBtnRemovePressed() {
        if (mCallbackListener != null) {
            mCallbackListener.onDistanceActionsRemove();
        }
    }

    public void setCallbackListener(Callbacks cb) {
        mCallbackListener = cb;
    }

    @Override
    public void setActionsStateForAddMode(String layerGroupName) {
        // Any non-null key selects add, whatever its value. For example, "point" or "area" selects
        // it, and null clears it.
        mBtnAdd.setSelected(layerGroupName != null);
    }

    @Override
    public void setActionsStateForRemoveMode(boolean drawing) {
        // Remove can be pressed only while the drawing flag is true.
        mBtnRemove.setEnabled(drawing);
    }

    interface Callbacks {

        void onDistanceActionsAdd();

        void onDistanceActionsRemove();

    }

}
