/*
 * Runs the alignment step of the workflow. show titles the action bar, turns off its custom view,
 * activates the "alignment" layer in the page and puts in a fresh alignment tool bar whose help
 * button calls back here. Continue saves and moves to the measurement step only once the
 * navigation reports that the user touched the alignment. Otherwise an alert is shown.
 */
package com.norvatra.spike.app.photomeasure;

import android.app.ActionBar;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.norvatra.spike.app.R;

/**
 * Controller for the 'alignment' step in the Photo Measure workflow.
 *
 * Responsible for displaying actionbar, toolbar contents.
 */
public class PhotoMeasureAlignmentStep implements PhotoMeasureStep, PhotoMeasureAlignmentActionsBar.Callbacks {

    private Context mContext;
    private PhotoMeasureStepNavigation mStepNavigation;
    private PhotoMeasureJSInterface mJsInterface;

    public PhotoMeasureAlignmentStep(Context ctx, PhotoMeasureStepNavigation stepNavigation,
                                     PhotoMeasureJSInterface jsInterface) {
        mContext = ctx;
        mStepNavigation = stepNavigation;
        mJsInterface = jsInterface;
    }

    @Override
    public void show(ActionBar actionBar, ViewGroup actionsBarContainer) {
        actionBar.setTitle(mContext.getString(R.string.photomeasure_title_alignment));
        // Turns off the custom view, which the measurement step's tabs may have left on.
        actionBar.setDisplayShowCustomEnabled(false);

        // Uses the same key that getLayerKey returns.
        mJsInterface.activateLayer("alignment");

        // Clears the previous step's bar so only one bar is ever in the container.
        actionsBarContainer.removeAllViews();
        PhotoMeasureAlignmentActionsBar actionsBar = new PhotoMeasureAlignmentActionsBar(mContext);
        actionsBar.setCallbackListener(this);
        actionsBarContainer.addView(actionsBar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.btn_continue) {
            // Continue only moves on after the user has adjusted the alignment. Otherwise it shows
            // an alert and returns false, so the menu event is not consumed.
            if (mStepNavigation.alignmentTouchedByUser()) {
                // A soft save (no progress dialog) runs before the measurement step is shown.
                mJsInterface.save(true);
                mStepNavigation.showMeasurementStep();
                return true;
            } else {
                mStepNavigation.showAlignmentRequiredAlert();
            }
        }

        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Update action items for this context
        menu.findItem(R.id.btn_continue).setTitle(mContext.getResources().getString(R.string.photomeasure_menu_continue_alignment));
        // Redo and copy-main only make sense in the measurement step, so both are hidden here.
        menu.findItem(R.id.btn_redo_alignment).setVisible(false);
        menu.findItem(R.id.btn_copy_main).setVisible(false);
    }

    @Override
    public String getLayerKey() {
        return "alignment";
    }

    @Override
    public void setAddModeState(String layerGroupName) {
        // Intentionally blank. This bar only has a help button.
    }

    @Override
    public void setRemoveModeState(boolean enabled) {
        // Intentionally blank. This bar only has a help button.
    }

    @Override
    public void onAlignmentHelpPressed() {
        mStepNavigation.showAlignmentHelp();
    }

}
