/*
 * Shows a titled list dialog of share formats and reports the tapped format to a registered
 * callback. newInstance stores the options array in the fragment arguments, and onCreateDialog
 * reads it back and builds one label per option in the same order. A tap maps the clicked index
 * back to that option. The callback is a plain field set after construction, so it is not part of
 * the arguments.
 */
package com.norvatra.spike.app.gallery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.norvatra.spike.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GalleryShareOptionsDialogFragment extends DialogFragment {

    private static final String KEY_SHARE_OPTIONS =
            "com.norvatra.GalleryShareOptionsDialogFragment.options";

    public interface Callbacks {
        void onShareOptionSelected(Context context, GalleryShareOption shareOption);
    }

    public static GalleryShareOptionsDialogFragment newInstance(GalleryShareOption[] options) {
        GalleryShareOptionsDialogFragment dialogFragment = new GalleryShareOptionsDialogFragment();

        Bundle args = new Bundle();
        // An enum array is Serializable, so it can travel in the arguments bundle with the
        // fragment.
        args.putSerializable(KEY_SHARE_OPTIONS, options);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    private Callbacks callbackListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The labels are built from this same list in order, so the click index which selects the
        // matching option.
        final List<GalleryShareOption> shareOptions = Arrays.asList(
                (GalleryShareOption[])getArguments().getSerializable(KEY_SHARE_OPTIONS)
        );

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.share_choose_format_title)
                .setItems(buildOptionsListFromOptions(shareOptions), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        GalleryShareOption selectedOption = shareOptions.get(which);
                        GalleryShareOptionsDialogFragment.this.onOptionSelected(selectedOption);
                    }
                })
                .create();
    }

    /**
     * Must be set before a tap for the pick to be delivered; with no listener the selection is
     * dropped.
     */
    public void setCallbackListener(Callbacks listener) {
        callbackListener = listener;
    }

    private CharSequence[] buildOptionsListFromOptions(List<GalleryShareOption> options) {
        List<String> optionNames = new ArrayList<String>();
        for (GalleryShareOption option : options) {
            optionNames.add(getString(option.nameResourceId));
        }
        // Passing a zero-length array lets toArray allocate a CharSequence array of the right size
        // for setItems.
        return optionNames.toArray(new CharSequence[0]);
    }

    /**
     * Passes the hosting activity as the context together with the option.
     */
    public void onOptionSelected(GalleryShareOption shareOption) {
        if (null != callbackListener)
            callbackListener.onShareOptionSelected(getActivity(), shareOption);
    }
}
