package com.norvatra.spike.app.cloud;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * Controls an {@link android.widget.AbsListView} so that when an item is long clicked an action bar
 * shows up with options to affect the items.
 */
public abstract class ActionModeGalleryListener implements AbsListView.MultiChoiceModeListener {
    /**
     * Held so finishMode can close the mode from outside the callbacks; it stays null until
     * setMode runs.
     */
    protected ActionMode mode;
    protected GridView mGridView;
    protected Context context;

    public ActionModeGalleryListener(Context context, GridView gridView) {
        mGridView = gridView;
        this.context = context;
    }

    protected void setMode(ActionMode mode) {
        // The count starts at 1 because a long click on one item is what starts the mode.
        updateSelectedCount(mode, 1);
        this.mode = mode;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Uses the grid's total checked count, not the changed item, so the title stays correct
        // for both check and uncheck.
        updateSelectedCount(mode, mGridView.getCheckedItemCount());
    }

    public void finishMode() {
        // Does nothing until a mode has been created.
        if (mode != null) {
            mode.finish();
        }
    }

    private static void updateSelectedCount(ActionMode mode, int count) {
        mode.setTitle(String.valueOf(count));
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true; // Return false if nothing is done
    }
}
