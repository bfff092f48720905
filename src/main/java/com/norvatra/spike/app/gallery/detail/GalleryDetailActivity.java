/*
 * Builds a read-only list of one saved capture's figures. onCreate reads a capture file path from
 * the launching intent, loads the capture and its first step, then initCaptureDetails fills
 * GalleryDetailAdapter in a fixed order: main area, cutouts with their net total, line lengths,
 * sensor readings, own location and, outside SMP builds, target location. Each section is a header
 * row followed by label/value rows whose values are formatted by UnitHelper. Any exception while
 * loading or filling the list shows a short error toast and closes the screen.
 */
package com.norvatra.spike.app.gallery.detail;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.Menu;
import android.widget.Toast;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeData;
import com.norvatra.spike.app.models.SpikeMeasurement;
import com.norvatra.spike.app.models.SpikeMeasurementType;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.norvatra.spike.app.utils.UnitHelper;
import com.norvatra.spike.app.utils.activities.AbstractListActivity;

import java.io.File;
import java.util.List;

public class GalleryDetailActivity extends AbstractListActivity {

    /**
     * Row source for the ListView; it is filled once by initCaptureDetails.
     */
    private GalleryDetailAdapter mAdapter;

    private SpikeCapture mCapture;
    /**
     * Step whose sensor and location data fill the sensor and location sections; here it is always
     * the capture's first step.
     */
    private SpikeStep selectedSpikeStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_detail);
        setupActionBar();

        // The adapter is attached before the extras are checked, so an early return below still
        // leaves an empty list rather than a list with no adapter.
        mAdapter = new GalleryDetailAdapter(this);
        setListAdapter(mAdapter);

        Bundle arguments = getIntent().getExtras();

        // With no extras, or no path extra, the screen stays open with an empty list.
        if (arguments == null) {
            return;
        }

        // PhotoMeasureDisplayFragment.showDetailForCapture puts the capture path under this same
        // key when it starts this activity.
        String capturePath = arguments.getString("com.norvatra.EXTRA_SPIKE_CAPTURE_PATH");
        if (capturePath == null) {
            return;
        }

        // Loading and list building share one catch: an unreadable file, a null selectedSpikeStep
        // (getSpikeData then throws) or a failing formatter all end in the toast and finish.
        try {
            mCapture = new SpikeCapture(new File(capturePath));
            selectedSpikeStep = mCapture.getFirstStepOrNull();
            initCaptureDetails();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_loading_capture_details),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setupActionBar() {
        // The action bar can be absent, so each use of it is guarded.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);

            // Only SMP builds restyle the title with the typeface span; other builds keep the
            // default title.
            if(SpikeApplication.isSMP()) {
                SpannableString title
                        = TypefaceHelper.getInstance()
                        .getTypefaceSpan(getString(R.string.action_bar_typeface), getTitle());

                getActionBar().setTitle(title);
            }
        }
    }

    /**
     * Expects mCapture and selectedSpikeStep to be set and the adapter to be empty, because rows
     * are only appended; onCreate calls it once.
     */
    public void initCaptureDetails() {
        SpikeData spikeData = selectedSpikeStep.getSpikeData();

        List<SpikeMeasurement> mainMeasurements =
                mCapture.getSpikeMeasurementsOfType(SpikeMeasurementType.MAIN);
        List<SpikeMeasurement> cutoutMeasurements =
                mCapture.getSpikeMeasurementsOfType(SpikeMeasurementType.CUTOUT);
        List<SpikeMeasurement> linesMeasurements =
                mCapture.getSpikeMeasurementsOfType(SpikeMeasurementType.LINE);

        // The MAIN header appears only when there is at least one main measurement, and each main
        // measurement then gets its own area row.
        if(!mainMeasurements.isEmpty()) {
            mAdapter.add(new GalleryDetailAdapter.HeaderRow(getString(R.string.main)));

        }

        for (SpikeMeasurement measurement : mainMeasurements) {
            mAdapter.add(new GalleryDetailAdapter.ValueRow(getString(R.string.area),
                    UnitHelper.getAreaForDisplay(measurement.getArea())));
        }

        // Add all cutouts if there are any, with a CUTOUT section header
        if(!cutoutMeasurements.isEmpty()) {
            mAdapter.add(new GalleryDetailAdapter.HeaderRow(getString(R.string.cutout)));
        }
        for (SpikeMeasurement measurement : cutoutMeasurements) {
            // Labels count from one by list position, so the second cutout is shown as "Cutout 2".
            mAdapter.add(new GalleryDetailAdapter.ValueRow("Cutout "
                    + (cutoutMeasurements.indexOf(measurement) + 1),
                    UnitHelper.getAreaForDisplay(measurement.getArea())));
        }

        // Add total
        if(!cutoutMeasurements.isEmpty()) {
            // The total section appears only when there are cutouts; its value comes from
            // getMeasuredArea on the capture rather than being computed from the rows above.
            mAdapter.add(new GalleryDetailAdapter.HeaderRow(getString(R.string.total_area)));

            mAdapter.add(new GalleryDetailAdapter.ValueRow("Main - Cutouts = ",
                    UnitHelper.getAreaForDisplay(mCapture.getMeasuredArea())));

        }

        // Add all lines if there are any, with LINES section header for the first one
        if(!linesMeasurements.isEmpty()) {
            mAdapter.add(new GalleryDetailAdapter.HeaderRow(getString(R.string.lines)));
        }
        for (SpikeMeasurement measurement : linesMeasurements) {
            // A line's length is the sum of its segment dimensions: segments 2.0 and 3.5 give 5.5,
            // which goes to getLengthForDisplay; a line with no dimensions shows 0.
            double lineTotal = 0;
            for (double segmentLength : measurement.getDimensions() ) {
                lineTotal += segmentLength;
            }

            mAdapter.add(new GalleryDetailAdapter.ValueRow("Line "
                    + (linesMeasurements.indexOf(measurement) + 1),
                    UnitHelper.getLengthForDisplay(lineTotal)));
        }

        // SENSORS
        mAdapter.add(new GalleryDetailAdapter.HeaderRow(getString(R.string.sensors)));
        // The sensor and own-location sections are always added, and all their values come from
        // the selected step's data.
        mAdapter.add(new GalleryDetailAdapter.ValueRow(getString(R.string.distance),
                UnitHelper.getLengthForDisplay(spikeData.getLaserDistance())));
        mAdapter.add(new GalleryDetailAdapter.ValueRow(getString(R.string.bearing),
                UnitHelper.getBearingMeasurementForDisplay(spikeData.getTrueBearing(), true)));
        mAdapter.add(new GalleryDetailAdapter.ValueRow(getString(R.string.pitch),
                UnitHelper.getPitchMeasurementForDisplay(spikeData.getPitch())));
        mAdapter.add(new GalleryDetailAdapter.ValueRow(getString(R.string.roll),
                UnitHelper.getRollMeasurementForDisplay(spikeData.getRoll())));

        // Own location
        mAdapter.add(new GalleryDetailAdapter.HeaderRow(getString(R.string.own_location)));
        mAdapter.add(new GalleryDetailAdapter.ValueRow(getString(R.string.latitude),
                UnitHelper.getGeoCoordinateForDisplay(spikeData.getLocalLocation().getLatitude())));
        mAdapter.add(new GalleryDetailAdapter.ValueRow(getString(R.string.longitude),
                UnitHelper.getGeoCoordinateForDisplay(spikeData.getLocalLocation().getLongitude())));
        mAdapter.add(new GalleryDetailAdapter.ValueRow(getString(R.string.altitude),
                UnitHelper.getLengthForDisplay(spikeData.getLocalLocation().getAltitude())));

        // Target location (not shown for SMP)
        if(!SpikeApplication.isSMP()) {
            mAdapter.add(new GalleryDetailAdapter.HeaderRow(getString(R.string.target_location)));
            mAdapter.add(new GalleryDetailAdapter.ValueRow(getString(R.string.latitude),
                    UnitHelper.getGeoCoordinateForDisplay(spikeData.getTargetLocation()
                            .getLatitude())));
            mAdapter.add(new GalleryDetailAdapter.ValueRow(getString(R.string.longitude),
                    UnitHelper.getGeoCoordinateForDisplay(spikeData.getTargetLocation().getLongitude())));
            mAdapter.add(new GalleryDetailAdapter.ValueRow(getString(R.string.altitude),
                    UnitHelper.getLengthForDisplay(spikeData.getTargetLocation().getAltitude())));
        }

        // Tells the list to redraw once, after every row has been added.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery_detail, menu);
        // Returning true shows the inflated menu.
        return true;
    }
}
