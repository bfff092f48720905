/*
 * Alert that explains a Parse error to the user. newInstance stores the exception in the arguments
 * bundle, so it survives the fragment being recreated, and onCreateDialog turns its code and
 * message into a string resource through ParseErrorMessage. When the dialog closes, whether by the
 * OK button or otherwise, the optional listener's onDismiss is called.
 */
package com.norvatra.spike.app.cloud.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.cloud.ParseErrorMessage;
import com.parse.ParseException;

public class ParseExceptionDialogFragment extends DialogFragment {

	private static final String KEY_PARSE_EXCEPTION = "com.norvatra.ParseExceptionDialogFragment.exception";

	public interface Callbacks {
		public void onDismiss();
	}

	private Callbacks mCallbackListener;

	/**
	 * Public no-argument constructor used when the system recreates the fragment; newInstance goes
	 * through it and then attaches the exception argument.
	 */
	public ParseExceptionDialogFragment() {

	}

	public static ParseExceptionDialogFragment newInstance(ParseException parseException) {
		final ParseExceptionDialogFragment fragment = new ParseExceptionDialogFragment();
		final Bundle bundle = new Bundle();

		bundle.putSerializable(KEY_PARSE_EXCEPTION, parseException);

		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String errorMessage;
		ParseException exception = (ParseException) getArguments().get(KEY_PARSE_EXCEPTION);

		// Without an exception argument no dialog is built and null is returned.
		if (exception != null) {
			errorMessage = getErrorMessageForException(exception);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder
					.setTitle(getString(R.string.parse_error_dialog_title))
					.setMessage(errorMessage)
					.setPositiveButton(
							getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dismiss();
								}
							});
			return builder.create();
		} else return null;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Super runs first so the fragment's own dismissal completes before the listener is told.
		super.onDismiss(dialog);
		if (mCallbackListener != null) {
			mCallbackListener.onDismiss();
		}
	}

	public void setCallbackListener(Callbacks listener) {
		mCallbackListener = listener;
	}

	private String getErrorMessageForException(ParseException exception){

		ParseErrorMessage parseErrorMessage = ParseErrorMessage.getErrorForCodeOrMessage(
				exception.getCode(), exception.getMessage()
		);

		return getString(parseErrorMessage.getResId());
	}
}
