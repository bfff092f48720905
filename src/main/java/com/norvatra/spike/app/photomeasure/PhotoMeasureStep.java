package com.norvatra.spike.app.photomeasure;

import android.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

/**
 * Represents a task (step) in Photo Measure Mode
 */
public interface PhotoMeasureStep {

    /**
     * Called when the step is displayed
     *
     * @param actionBar action bar to manipulate
     * @param fragmentContainer container in which to display UI
     */
    void show(ActionBar actionBar, ViewGroup fragmentContainer);

    /**
     * Gets the key used in the (subclassed) WebView to insert data for this step
     *
     * @return layer key identifying the step
     */
    String getLayerKey();

    /**
     * Handles option menu processing at the activity level
     *
     * @param menu menu to be modified
     */
    void onPrepareOptionsMenu(Menu menu);

    /**
     * Gets a callback when the user selects a menu item
     *
     * @param item item selected
     */
    boolean onOptionsItemSelected(MenuItem item);

    /**
     * Dictates whether the step should be in a state to receive touch events to add measurement points
     */
    void setAddModeState(String layerGroupName);

    /**
     * Dictates whether the step should be in a state to receive touch events to remove measurement points
     */
    void setRemoveModeState(boolean enabled);
}
