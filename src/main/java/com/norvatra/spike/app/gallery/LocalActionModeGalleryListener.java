/*
 * Drives the contextual action bar for a multi-select capture grid. It inflates the local list
 * menu when the action mode starts, and on an item tap it gathers the checked grid positions into
 * descriptors and hands them to the registered callbacks. Each of the four handled actions calls
 * its callback and then finishes the mode.
 */
package com.norvatra.spike.app.gallery;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.cloud.ActionModeGalleryListener;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

import java.util.ArrayList;
import java.util.List;

public class LocalActionModeGalleryListener extends ActionModeGalleryListener {

	/**
	 * Receives the captures checked when an action is picked; each method matches one menu action.
	 */
	public interface Callbacks {
		void onDeleteSelected(List<SpikeCaptureDescriptor> selectedCaptures);
		void onUploadSelected(List<SpikeCaptureDescriptor> selectedCaptures);
		void onMoveToFolderSelected(List<SpikeCaptureDescriptor> selectedCaptures);
		void on3DModelSelected(List<SpikeCaptureDescriptor> selectedCaptures);
	}	
	
	private final String TAG = this.getClass().getName();

	public LocalActionModeGalleryListener(Context pContext, GridView pGridView) {
		super(pContext, pGridView);
	}

	private LocalActionModeGalleryListener.Callbacks mCallbackListener;

	public void setCallbackListener(LocalActionModeGalleryListener.Callbacks pListener) {
		mCallbackListener = pListener;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		setMode(mode);
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.menu_local_list, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		List<SpikeCaptureDescriptor> selectedCaptures = new ArrayList<SpikeCaptureDescriptor>();		

		// The checked positions can keep entries whose value is false after unchecking, so each
		// entry is tested. For example, {2: true, 5: false, 7: true} yields the descriptors at 2
		// and 7.
		SparseBooleanArray checkedItems = mGridView.getCheckedItemPositions();
		ListAdapter listAdapter = mGridView.getAdapter();

		for (int i = 0; i < checkedItems.size(); i++) {
			int position = checkedItems.keyAt(i);
			boolean value = checkedItems.get(position);
			if (value) {
				// The cast relies on the grid's adapter returning SpikeCaptureDescriptor items, as
				// LocalCapturesGridAdapter does.
				selectedCaptures.add((SpikeCaptureDescriptor) listAdapter.getItem(position));
			}			
		}

		// With nothing checked, the tap is not handled and the mode stays open.
		if (selectedCaptures.size() == 0) {
			return false;
		}

		// mCallbackListener must be set before any action is tapped, since these calls do not
		// check it for null.
		switch (item.getItemId()) {
		case R.id.action_delete:
			mCallbackListener.onDeleteSelected(selectedCaptures);
			mode.finish(); // Action picked, so close the CAB
			return true;
		case R.id.action_cloud:
			mCallbackListener.onUploadSelected(selectedCaptures);
			mode.finish(); // Action picked, so close the CAB
			return true;
		case R.id.action_move:
			mCallbackListener.onMoveToFolderSelected(selectedCaptures);
			mode.finish(); // Action picked, so close the CAB
			return true;
		case R.id.action_3D:
			mCallbackListener.on3DModelSelected(selectedCaptures);
			mode.finish(); // Action picked, so close the CAB
			return true;
		// Other items are left unhandled and the mode stays open.
		default:
			return false;
		}
	}
}
