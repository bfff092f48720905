/*
 * Builds the tool bar for area measuring: an add-cutout button, an add-point button, a
 * remove-point button and a message that replaces the buttons in one mode. The step sends a layer
 * group key and a drawing flag, which set which buttons are selected, shown and enabled. The bar
 * sends presses on to its Callbacks listener.
 */
package com.norvatra.spike.app.photomeasure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

public class PhotoMeasureAreaActionsBar extends RelativeLayout implements View.OnClickListener, PhotoMeasureActionsBar {
    private static final String TAG = PhotoMeasureAreaActionsBar.class.getSimpleName();

    /**
     * The fields below are filled by ButterKnife.bind in init and stay null until the constructor
     * has finished.
     */
    RelativeLayout mBtnAddCutout;

    ViewGroup mBtnAddPoint;

    ViewGroup mBtnRemovePoint;

    /**
     * Shown in place of buttonsContainer when the add-mode key is "area".
     */
    ViewGroup noAreaMessageContainer;

    ViewGroup buttonsContainer;

    private Callbacks mCallbackListener;

    public PhotoMeasureAreaActionsBar(Context c) {
        this(c, null);
    }

    public PhotoMeasureAreaActionsBar(Context c, AttributeSet attributeset) {
        this(c, attributeset, 0);
    }

    public PhotoMeasureAreaActionsBar(Context c, AttributeSet attributeSet, int i) {
        super(c, attributeSet, i);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.photomeasure_area_actions_bar, this);
        ButterKnife.bind(this);
    }

    /**
     * The binder sends all three buttons' clicks here, and the view id picks the action. Other ids
     * are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_cutout:
                onBtnAddCutoutPressed();
                break;
            case R.id.btn_add_point:
                onBtnAddPointPressed();
                break;
            case R.id.btn_remove_point:
                onBtnRemovePointPressed();
                break;
        }
    }

    private void onBtnAddCutoutPressed() {
        if (mCallbackListener != null) {
            mCallbackListener.onAreaActionsAddCutout();
        }
    }

    private void onBtnAddPointPressed() {
        if (mCallbackListener != null) {
            mCallbackListener.onAreaActionsAddPoint();
        }
    }

    private void onBtnRemovePointPressed() {
        if (mCallbackListener != null) {
            mCallbackListener.onAreaActionsRemovePoint();
        }
    }

    public void setCallbackListener(Callbacks cb) {
        mCallbackListener = cb;
    }

    @Override
    public void setActionsStateForAddMode(String layerGroupKey) {
        // The key sets both the message and the button rows. For example, "area" shows only the
        // message and selects neither button. "point" shows the buttons and selects only
        // add-point. null shows the buttons with nothing selected.
        if ("area".equals(layerGroupKey)) {
            noAreaMessageContainer.setVisibility(View.VISIBLE);
            buttonsContainer.setVisibility(View.GONE);
        } else {
            buttonsContainer.setVisibility(View.VISIBLE);
            noAreaMessageContainer.setVisibility(View.GONE);
        }

        // An exact string match, so any other key, null included, leaves both buttons unselected.
        mBtnAddCutout.setSelected("shape".equals(layerGroupKey));
        mBtnAddPoint.setSelected("point".equals(layerGroupKey));
    }

    @Override
    public void setActionsStateForRemoveMode(boolean drawing) {
        // Enabled only while the flag is true, so remove works only during drawing.
        mBtnRemovePoint.setEnabled(drawing);
    }

    interface Callbacks {

        void onAreaActionsAddCutout();

        void onAreaActionsAddPoint();

        void onAreaActionsRemovePoint();

    }
}
