/*
 * Untitled dialog showing one line of text from the dialogfragment layout; the text is stored by
 * setTextOnTextView and copied into the view when the view is created.
 */
package com.norvatra.spike.app.cloud.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.norvatra.spike.app.R;

public class SpikeDialogFragment extends DialogFragment {

    private String message = "";
    private TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogfragment, container, false);
        textView = (TextView) view.findViewById(R.id.message_tv);
        textView.setText(message);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    public void setTextOnTextView(String message) {
       // Only stores the text, so it shows only if called before onCreateView; later calls leave
       // the visible text unchanged.
       this.message = message;
    }
    
    @Override
	public void onDestroy() {
      Dialog dialog = getDialog();
      // For a retained instance the dismiss message is cleared, so tearing down the old dialog on
      // a configuration change does not dismiss the fragment.
      if (dialog != null && getRetainInstance())
        dialog.setDismissMessage(null);
      super.onDestroy();
    }
}
