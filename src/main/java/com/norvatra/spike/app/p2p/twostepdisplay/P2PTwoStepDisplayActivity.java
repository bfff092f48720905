/*
 * Hosts the point-to-point display screen for one measurement of a capture. getNewIntent packs the
 * capture descriptor and a measurement index into the launch Intent. onCreate sets the layout, and
 * checkIntentExtras rejects a launch that lacks either value. initDisplayFragment then hands both
 * values to a new P2PTwoStepDisplayFragment placed in the fragment container.
 */
package com.norvatra.spike.app.p2p.twostepdisplay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

public class P2PTwoStepDisplayActivity extends FragmentActivity {

    private static final String TAG = P2PTwoStepDisplayActivity.class.getSimpleName();
    /**
     * The key is private, so within this code getNewIntent is the only way to supply the index.
     */
    private static final String KEY_MEASUREMENT_INDEX = "com.norvatra.P2PTwoStepDisplayActivity.measurementIndex";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2p_two_step_display);

        checkIntentExtras();
        initDisplayFragment();
    }

    private void checkIntentExtras() {
        Bundle extras = this.getIntent().getExtras();
        if (extras == null || extras.get("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR") == null || !(extras.getParcelable("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR") instanceof SpikeCaptureDescriptor)) {
            throw new RuntimeException(TAG + " must be given a SpikeCaptureDescriptor in extras");
        }

        // -1 is the default returned when the key is absent, so an explicit index of -1 is
        // rejected too; any other int passes, including one out of range.
        if (extras.getInt(KEY_MEASUREMENT_INDEX, -1) == -1) {
            throw new RuntimeException(TAG + " must be given a measurement index in extras");
        }
    }

    private void initDisplayFragment() {

        Bundle extras = this.getIntent().getExtras();
        SpikeCaptureDescriptor captureDescriptor = extras.getParcelable("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR");
        int measurementIndex = extras.getInt(KEY_MEASUREMENT_INDEX);

        P2PTwoStepDisplayFragment fragment = P2PTwoStepDisplayFragment.newInstance(captureDescriptor, measurementIndex);
        // The replace runs on every onCreate, including after recreation, so the container always
        // ends up with a fresh fragment built from the Intent.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    public static Intent getNewIntent(final Context context, final SpikeCaptureDescriptor captureDescriptor, int measurementIndex) {
        Intent intent = new Intent(context, P2PTwoStepDisplayActivity.class);
        intent.putExtra("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR", captureDescriptor);
        intent.putExtra(KEY_MEASUREMENT_INDEX, measurementIndex);
        return intent;
    }
}
