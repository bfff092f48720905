/*
 * Runs the measurement step. show binds the area and distance tabs into the action bar's custom
 * view and puts in the tool bar for the current sub-step, AREA by default. Tab clicks swap the
 * tool bar and activate the page layer for that sub-step. Presses on the tool bar go to the page
 * through the JS interface. The last bar shown is the one that receives the add and remove mode
 * states.
 */
package com.norvatra.spike.app.photomeasure;

import android.app.ActionBar;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.utils.TypefaceHelper;

/**
 * Controller for the 'measurement' step in the Photo Measure workflow.
 *
 * Responsible for displaying actionbar, toolbar contents.
 */
public class PhotoMeasureMeasurementStep implements PhotoMeasureStep, View.OnClickListener, PhotoMeasureAreaActionsBar.Callbacks, PhotoMeasureDistanceActionsBar.Callbacks {
    private static final String TAG = PhotoMeasureMeasurementStep.class.getSimpleName();

    public enum MeasurementStep {
        AREA,
        DISTANCE
    }

    private Context mContext;

    private PhotoMeasureStepNavigation mStepNavigation;
    private PhotoMeasureJSInterface mJsInterface;

    /**
     * Kept from onPrepareOptionsMenu so later tab switches can show or hide copy-main. It stays
     * null until the menu has been prepared.
     */
    private Menu mActionBarMenu;

    /**
     * This field and mActionBarBtnDistance are set by ButterKnife in show, from the action bar's
     * custom view.
     */
    ViewGroup mActionBarBtnArea;

    ViewGroup mActionBarBtnDistance;

    private ViewGroup mActionsBarContainer;
    /**
     * The bar last passed to showActionsBar. It stays null until show runs, and setAddModeState
     * and setRemoveModeState need it set.
     */
    private PhotoMeasureActionsBar mActionsBar;

    /**
     * Survives between shows, so returning from the alignment step reopens the last sub-step.
     */
    private MeasurementStep mCurrentMeasurementStep;

    public PhotoMeasureMeasurementStep(Context ctx, PhotoMeasureStepNavigation stepNavigation,
                                       PhotoMeasureJSInterface jsInterface) {
        mContext = ctx;
        mStepNavigation = stepNavigation;
        mJsInterface = jsInterface;
    }

    @Override
    public void show(ActionBar actionBar, ViewGroup actionsBarContainer) {
        // Kept because the tab clicks later swap the bar in this same container.
        mActionsBarContainer = actionsBarContainer;

        actionBar.setTitle("");
        actionBar.setCustomView(R.layout.actionbar_photomeasure_measurement);
        // Binding must come after setCustomView, because the tab views only exist once that layout
        // is inflated.
        ButterKnife.bind(this, actionBar.getCustomView());

        mActionBarBtnArea.setOnClickListener(this);
        mActionBarBtnDistance.setOnClickListener(this);

        actionBar.setDisplayShowCustomEnabled(true);

        // AREA is the default the first time; after that, the stored sub-step is shown again.
        if (mCurrentMeasurementStep == null) {
            updateForStep(MeasurementStep.AREA);
        } else {
            updateForStep(mCurrentMeasurementStep);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btn_continue:
                mJsInterface.save(false);
                return true;
            case R.id.btn_redo_alignment:
                mStepNavigation.showAlignmentStep();
                return true;
            case R.id.btn_copy_main:
                mJsInterface.copyMainPolygonFromAlignment();
                return true;
        }

        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        mActionBarMenu = menu;

        // Update action items for this context
        menu.findItem(R.id.btn_continue).setTitle(mContext.getResources().getString(R.string.action_save));
        menu.findItem(R.id.btn_redo_alignment).setVisible(true);
        // Copy-main is offered only on the area tab.
        menu.findItem(R.id.btn_copy_main).setVisible(mCurrentMeasurementStep == MeasurementStep.AREA);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_area: {
                // Clicking the tab that is already on does nothing, so the bar and its state are
                // not rebuilt.
                if (mCurrentMeasurementStep != MeasurementStep.AREA) {
                    updateForStep(MeasurementStep.AREA);
                }
                break;
            }
            case R.id.btn_distance: {
                if (mCurrentMeasurementStep != MeasurementStep.DISTANCE) {
                    updateForStep(MeasurementStep.DISTANCE);
                }
                break;
            }
        }
    }

    /**
     * Rebuilds the UI, then activates the matching page layer, with "area" for AREA and "line" for
     * DISTANCE. The field is updated last, so during the UI update it still holds the previous
     * sub-step. A null argument only sets the field to null.
     */
    private void updateForStep(MeasurementStep measurementStep) {
        if (measurementStep == MeasurementStep.AREA) {
            updateUIForArea();

            mJsInterface.activateLayer("area");

        } else if (measurementStep == MeasurementStep.DISTANCE) {
            updateUIForDistance();

            mJsInterface.activateLayer("line");
        }

        mCurrentMeasurementStep = measurementStep;
    }

    private void updateUIForArea() {
        setTabButtonSelected(mActionBarBtnArea, true);
        setTabButtonSelected(mActionBarBtnDistance, false);

        PhotoMeasureAreaActionsBar actionsBar = new PhotoMeasureAreaActionsBar(mContext);
        actionsBar.setCallbackListener(this);

        showActionsBar(actionsBar);

        // Sets visibility here because onPrepareOptionsMenu may not run again after the tab
        // changes.
        if (mActionBarMenu != null) {
            mActionBarMenu.findItem(R.id.btn_copy_main).setVisible(true);
        }
    }

    private void updateUIForDistance() {
        setTabButtonSelected(mActionBarBtnDistance, true);
        setTabButtonSelected(mActionBarBtnArea, false);

        PhotoMeasureDistanceActionsBar actionsBar = new PhotoMeasureDistanceActionsBar(mContext);
        actionsBar.setCallbackListener(this);

        showActionsBar(actionsBar);

        if (mActionBarMenu != null) {
            mActionBarMenu.findItem(R.id.btn_copy_main).setVisible(false);
        }
    }

    /**
     * A new bar is made on every switch, and it replaces whatever the container held.
     */
    private void showActionsBar(PhotoMeasureActionsBar bar) {
        mActionsBar = bar;
        mActionsBarContainer.removeAllViews();
        mActionsBarContainer.addView((View) bar);
    }

    private void setTabButtonSelected(ViewGroup buttonContainer, boolean selected) {
        buttonContainer.setSelected(selected);

        // Each tab container must hold a Button with id btn, or the lookup returns null.
        Button btnLabel = (Button) buttonContainer.findViewById(R.id.btn);
        // The selected tab gets the bold typeface and the other tab the default one, both named by
        // string resources.
        btnLabel.setTypeface(TypefaceHelper.getInstance().getTypeface(mContext.getString(selected ? R.string.bold_typeface : R.string.default_typeface)));
        btnLabel.invalidate();
    }

    @Override
    public String getLayerKey() {
        // Always returns "area", even while the distance tab is showing.
        return "area";
    }

    @Override
    public void setAddModeState(String layerGroupName) {
        // Goes to whichever bar is shown now, so the meaning of the key follows the active tab.
        mActionsBar.setActionsStateForAddMode(layerGroupName);
    }

    @Override
    public void setRemoveModeState(boolean enabled) {
        mActionsBar.setActionsStateForRemoveMode(enabled);
    }

    /**
     * Only stores the value; nothing is rebuilt until show or a tab click runs.
     */
    public void setMeasurementStep(MeasurementStep measurementStep) {
        mCurrentMeasurementStep = measurementStep;
    }

    @Override
    public void onAreaActionsAddCutout() {
        mJsInterface.setAddMode("shape");
    }

    @Override
    public void onAreaActionsAddPoint() {
        mJsInterface.setAddMode("point");
    }

    @Override
    public void onAreaActionsRemovePoint() {
        mJsInterface.deleteActiveHandle();
    }

    @Override
    public void onDistanceActionsAdd() {
        // The distance add button uses the same "point" add mode as the area add-point button.
        mJsInterface.setAddMode("point");
    }

    @Override
    public void onDistanceActionsRemove() {
        mJsInterface.deleteActiveHandle();
    }

}
