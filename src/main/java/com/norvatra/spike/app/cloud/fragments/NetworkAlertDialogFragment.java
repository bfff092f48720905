/*
 * Simple alert, titled with the app name and launcher icon, telling the user the network is
 * unavailable; its single OK button only dismisses it.
 */
package com.norvatra.spike.app.cloud.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.norvatra.spike.app.R;

public class NetworkAlertDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder
			.setTitle(R.string.app_name)
			.setMessage(
				getString(R.string.cloud_error_network_unavailable)
			)
			.setPositiveButton(
				R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						// No result is reported to the caller; closing the dialog is the only
						// effect.
						dialog.dismiss();
					}
				})
			.setIcon(R.drawable.ic_launcher);

		// Create the AlertDialog object and return it
		return builder.create();
	}
}
