/*
 * Base screen for cloud operations that handle captures one at a time and report back through
 * AsyncResponse. Subclasses call setDialog to show a progress dialog that cannot be cancelled and
 * to mark the run as started. They count finished items in counter and end through done, which
 * dismisses the dialog and closes the screen. In processFinishWithFailure, a ParseException gets
 * an error dialog whose dismissal calls done, and any other error gets a toast naming how many
 * items had finished. A cancelled login result also closes the screen.
 */
package com.norvatra.spike.app.cloud.activities;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.widget.Toast;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.cloud.AsyncResponse;
import com.norvatra.spike.app.cloud.fragments.ParseExceptionDialogFragment;
import com.norvatra.spike.app.cloud.fragments.SpikeDialogFragment;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.norvatra.spike.app.utils.activities.AbstractFragmentActivity;
import com.parse.ParseException;

public abstract class CloudActivity extends AbstractFragmentActivity implements AsyncResponse{
    /**
     * Request code that subclasses use when they launch the login screen; onActivityResult matches
     * on it.
     */
    protected static int LOGIN_REQUEST = 1;
    /**
     * Number of items finished so far, which is also the index of the next item and the count
     * shown in failure messages.
     */
    protected int counter = 0;
    /**
     * Set by setDialog so that subclasses can tell in onResume that the operation has already
     * begun and must not start again.
     */
    protected boolean started;
    protected SpikeDialogFragment spikeDialogFragment;

    private static final String TAG = "CloudActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCustomFonts();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
       super.onConfigurationChanged(config);
    }

    /**
     * Runs only when SpikeApplication.isSMP() holds and an action bar exists; the current title is
     * rewrapped in a span that uses the action-bar typeface.
     */
    private void initCustomFonts() {
        if (SpikeApplication.isSMP() && (getActionBar() != null)) {
            SpannableString customFont =
                    TypefaceHelper.getInstance().getTypefaceSpan(getString(R.string.action_bar_typeface), getTitle());
            getActionBar().setTitle(customFont);
        }
    }

    protected void hideProgress() {
        if (spikeDialogFragment != null) {
            // Allowing state loss lets this run from event callbacks after the activity has saved
            // its state, and clearing the field makes a second call do nothing.
            spikeDialogFragment.dismissAllowingStateLoss();
            spikeDialogFragment = null;
        }
    }

    public void done() {
        hideProgress();
        finish();
    }

    protected void fail(int errorId) {
        // A zero id shows no toast, but the screen still ends.
        if (errorId != 0) {
            Toast.makeText(this, errorId, Toast.LENGTH_LONG).show();
        }
        done();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this, the subclass onResume would find the user still logged out and launch the
        // login screen again.
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void processFinishWithFailure(Exception e, int resultId) {
        if (e instanceof ParseException) {
            try {
                showParseExceptionDialog((ParseException) e);
            } catch (IllegalStateException exception) {
                Toast.makeText(this, getString(R.string.push_to_cloud_failed), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
            // For example, with counter 2 the text is the resultId string, then 2, then the
            // item_s_ string, then the please_try_again string, joined by single spaces.
            String errorMessage = getResources().getString(resultId) +
                    " " + counter + " " + getResources().getString(R.string.item_s_) +
                    " " + getString(R.string.please_try_again);
            if (e.getLocalizedMessage() != null && e.getLocalizedMessage().contains("not found")) {
                errorMessage = getString(R.string.capture_had_already_been_deleted);
            } //checks whether the capture had already been deleted
            // Posted to the UI thread so the toast can be shown whatever thread delivered the
            // failure.
            runToasterOnUiThread(errorMessage);
            done();
        }
    }

    protected void runToasterOnUiThread(final String errorMessage) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(CloudActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected DialogInterface.OnClickListener getDoneListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                done();
            }
        };
    }

    protected void setDialog(int messageId) {
        // Marking started before the dialog appears is what stops a later onResume from restarting
        // the work; the message string also serves as the fragment tag.
        started = true;
        spikeDialogFragment = new SpikeDialogFragment();
        spikeDialogFragment.show(getFragmentManager(), getString(messageId));
        spikeDialogFragment.setTextOnTextView(getString(messageId));
        spikeDialogFragment.setCancelable(false);
    }

    public void showParseExceptionDialog(final ParseException e) {

        FragmentManager fm = getFragmentManager();
        // The tag check stops a second failure from stacking another error dialog; the dialog
        // already showing still ends the screen through done when it is dismissed.
        if (fm.findFragmentByTag("parseExceptionDialog") == null) {
            ParseExceptionDialogFragment dialogFragment =
                    ParseExceptionDialogFragment.newInstance(e);
            dialogFragment.setCallbackListener(new ParseExceptionDialogFragment.Callbacks() {
                @Override
                public void onDismiss() {
                    done();
                }
            });
            dialogFragment.show(fm, "parseExceptionDialog");
        }
    }
}
