/*
 * Shows a read-only list of the readings for the two steps of one point-to-point measurement. A
 * caller builds the launch Intent with getIntent, passing the capture descriptor and two step ids.
 * onCreate binds the list view, then initCapture reads those extras, resolves both steps and their
 * labels and sets the title. Only after that does initDetailsList fill the adapter, because it
 * reads the fields initCapture sets. The list holds a header row for each step, followed by that
 * step's distance, true bearing and pitch.
 */
package com.norvatra.spike.app.p2p.twostepdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.gallery.detail.GalleryDetailAdapter;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.utils.UnitHelper;

public class P2PTwoStepDetailActivity extends Activity {

    private static final String TAG = P2PTwoStepDetailActivity.class.getSimpleName();

    ListView detailListView;
    private SpikeCaptureDescriptor captureDescriptor;

    /**
     * Keys for the two step ids; the descriptor itself travels under a separate literal key that
     * the display screens also use.
     */
    public static final String EXTRA_STEP1_ID = "com.norvatra.P2PTwoStepDetailActivity.step1Id";
    public static final String EXTRA_STEP2_ID = "com.norvatra.P2PTwoStepDetailActivity.step2Id";
    private SpikeStep step1;
    private SpikeStep step2;
    private String step1Label;
    private String step2Label;

    /**
     * Both step ids must be non-null, because initCapture throws at start-up when either extra
     * reads back as null.
     */
    public static Intent getIntent(final Context context, final SpikeCaptureDescriptor captureDescriptor, final String step1Id, final String step2Id) {
        Intent intent = new Intent(context, P2PTwoStepDetailActivity.class);
        intent.putExtra("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR", captureDescriptor);
        intent.putExtra(EXTRA_STEP1_ID, step1Id);
        intent.putExtra(EXTRA_STEP2_ID, step2Id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_detail);
        // Binding must come after setContentView so the list view exists in the inflated layout,
        // and before initDetailsList, which sets its adapter.
        ButterKnife.bind(this);
        initCapture();
        initDetailsList();
    }

    private void initCapture() {

        Bundle extras = getIntent().getExtras();

        // Missing extras fail fast with an unchecked exception, so a bad launch crashes the
        // activity in onCreate rather than later.
        if (extras == null || extras.get("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR") == null) {
            throw new RuntimeException(TAG + " must be given a Bundle with a SpikeCaptureDescriptor");
        }

        if (extras.get(EXTRA_STEP1_ID) == null || extras.get(EXTRA_STEP2_ID) == null) {
            throw new RuntimeException(TAG + " must be given a Bundle with step1Id and step2Id");
        }

        captureDescriptor = extras.getParcelable("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR");

        String step1Id = extras.getString(EXTRA_STEP1_ID);
        String step2Id = extras.getString(EXTRA_STEP2_ID);

        // Each step and its label are looked up with the same id, so step1 and step1Label describe
        // the same step, and likewise for step 2.
        SpikeCapture capture = captureDescriptor.getSpikeCapture();
        step1 = capture.getStepById(step1Id);
        step2 = capture.getStepById(step2Id);
        step1Label = capture.getStepLabelForStep(step1Id);
        step2Label = capture.getStepLabelForStep(step2Id);

        // The title format takes two placeholders, filled in order with the first step's label and
        // then the second's.
        setTitle(String.format(getString(R.string.p2p_point_x_to_y), step1Label, step2Label));

    }

    /**
     * Rows are added in display order: the header for step 1, its three values, the header for
     * step 2, then its three values, giving eight rows in all.
     */
    private void initDetailsList() {
        GalleryDetailAdapter adapter = new GalleryDetailAdapter(this);
        adapter.add(new GalleryDetailAdapter.HeaderRow(String.format(getString(R.string.fragment_p2p_two_step_detail_section_header), step1Label)));
        addStepDataToAdapter(step1, adapter);
        adapter.add(new GalleryDetailAdapter.HeaderRow(String.format(getString(R.string.fragment_p2p_two_step_detail_section_header), step2Label)));
        addStepDataToAdapter(step2, adapter);
        detailListView.setAdapter(adapter);
    }

    /**
     * Appends three value rows for one step. Each label comes from string resources and each value
     * is formatted by UnitHelper, with distance shown as a length and bearing and pitch shown as
     * angles.
     */
    private void addStepDataToAdapter(SpikeStep step, GalleryDetailAdapter adapter) {
        SpikeData stepData = step.getSpikeData();
        adapter.add(new GalleryDetailAdapter.ValueRow(getString(R.string.fragment_p2p_display_distance_details), UnitHelper.getLengthForDisplay(stepData.getLaserDistance())));
        adapter.add(new GalleryDetailAdapter.ValueRow(getString(R.string.true_bearing), UnitHelper.getAngleForDisplay(stepData.getTrueBearing())));
        adapter.add(new GalleryDetailAdapter.ValueRow(getString(R.string.pitch), UnitHelper.getAngleForDisplay(stepData.getPitch())));
    }
}
