package com.norvatra.spike.app.utils.activities;

import android.os.Bundle;
import android.view.View;

/**
 * This activity will hide system UI after creation and whenever it regains focus.
 */
public abstract class SpikeAbstractActivity extends AbstractActivity {

    /**
     * Final, so subclasses must use onCreateActivity and cannot skip the hiding step.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclass setup runs before system UI is hidden, so any content view it sets is already
        // attached when the flags are applied.
        onCreateActivity(savedInstanceState);

        // Checked after onCreateActivity, so a subclass override may depend on state set there.
        if (shouldHideSystemUI()) {
            hideSystemUi();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only on gaining focus, because dialogs or the system can reveal the bars while the
        // window is unfocused.
        if (shouldHideSystemUI() && hasFocus) {
            hideSystemUi();
        }
    }

    private void hideSystemUi() {
        // IMMERSIVE_STICKY lets a swipe show the bars for a moment before they hide again; the
        // LAYOUT flags keep the content laid out full screen so it does not jump when the bars
        // show or hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Whether system UI should be hidden when this {@link android.app.Activity} is created.
     *
     * @return true by default
     */
    protected boolean shouldHideSystemUI() {
        return true;
    }

    /**
     * Similar to {@link #onCreate(android.os.Bundle)}; system UI is hidden after it returns.
     *
     * @param savedInstanceState description at {@link #onCreate(android.os.Bundle)}
     */
    protected void onCreateActivity(Bundle savedInstanceState) {

    }
}
