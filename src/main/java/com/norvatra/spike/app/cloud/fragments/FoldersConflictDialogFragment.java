/*
 * Non-cancelable dialog asking whether to keep local or cloud folders when they conflict, and
 * reporting the choice through the Callbacks set on it: the negative button means local, the
 * positive one cloud, and the neutral one cancel.
 */
package com.norvatra.spike.app.cloud.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.norvatra.spike.app.R;

public class FoldersConflictDialogFragment extends DialogFragment {

	public interface Callbacks {
		public void onFoldersConflictLocalFoldersSelected();

		public void onFoldersConflictCloudFoldersSelected();

		public void onFoldersConflictCancelSelected();
	}

	/**
	 * Plain field, not saved in the arguments or state, so after the system recreates the fragment
	 * it is null until set again and the buttons report nothing.
	 */
	private Callbacks callbackListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Both the fragment and the dialog are non-cancelable, so back presses and outside touches
		// cannot close it and one of the three buttons must be used.
		setCancelable(false);
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.dialog_folders_conflict_title)
			.setCancelable(false)
			.setMessage(getString(R.string.dialog_folders_conflict_message))
			.setNegativeButton(R.string.local, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (callbackListener != null) {
						callbackListener.onFoldersConflictLocalFoldersSelected();
					}
				}
			})
			.setPositiveButton(R.string.cloud, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (callbackListener != null) {
						callbackListener.onFoldersConflictCloudFoldersSelected();
					}
				}
			})
			.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (callbackListener != null) {
						callbackListener.onFoldersConflictCancelSelected();
					} else {
						dismiss();
					}
				}
			})
			.create();
	}

	public void setCallbackListener(Callbacks callbackListener) {
		this.callbackListener = callbackListener;
	}
}
