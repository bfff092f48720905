/*
 * Saves the TestCaptures capture into the captures root and opens its detail screen by folder
 * path. Each list row, flattened to text by rows(), is compared with the expected sequence of
 * headers and label=value pairs. Expected values are formatted through UnitHelper, so the
 * comparison follows whatever units it is set to.
 */
package com.norvatra.spike.app.gallery;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.TestCaptures;
import com.norvatra.spike.app.gallery.detail.GalleryDetailActivity;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.utils.UnitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The capture detail lists the stored capture's areas, lines, sensors and locations. */
@RunWith(RobolectricTestRunner.class)
public class GalleryDetailActivityTest {

    @Test
    public void detailShowsTheCapturesRows() throws Exception {
        SpikeCapture capture = TestCaptures.read();
        // Saving first gives the capture a folder path on disk, which is all the activity receives
        // in its intent extra.
        capture.save(SpikeApplication.getCapturesRootFolder());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryDetailActivity.class)
                .putExtra("com.norvatra.EXTRA_SPIKE_CAPTURE_PATH", capture.getCaptureFolderPath());

        GalleryDetailActivity activity = Robolectric.buildActivity(GalleryDetailActivity.class, intent).setup().get();

        // The list is compared element by element, so order matters. The total row reads 12 main
        // minus 2 cutout = 10, and its label itself ends in " =", hence the doubled equals once
        // rows() adds its separator.
        List<String> expected = new ArrayList<>(Arrays.asList(
                "Main", "Area=" + UnitHelper.getAreaForDisplay(12.0),
                "Cutouts", "Cutout 1=" + UnitHelper.getAreaForDisplay(2.0),
                "Total area", "Main - Cutouts = =" + UnitHelper.getAreaForDisplay(10.0),
                "Lines", "Line 1=" + UnitHelper.getLengthForDisplay(5.5),
                "Sensors", "Distance=" + UnitHelper.getLengthForDisplay(12.5),
                "Bearing=" + UnitHelper.getBearingMeasurementForDisplay(140.0, true),
                "Pitch=" + UnitHelper.getPitchMeasurementForDisplay(2.0),
                "Roll=" + UnitHelper.getRollMeasurementForDisplay(-1.0),
                "Own location", "Latitude=" + UnitHelper.getGeoCoordinateForDisplay(-36.8501),
                "Longitude=" + UnitHelper.getGeoCoordinateForDisplay(174.7601),
                "Altitude=" + UnitHelper.getLengthForDisplay(18.0)));
        // Target location rows appear only in builds where isSMP is false, so the expected list
        // gains them conditionally.
        if (!SpikeApplication.isSMP()) {
            expected.addAll(Arrays.asList("Target location",
                    "Latitude=" + UnitHelper.getGeoCoordinateForDisplay(-36.85),
                    "Longitude=" + UnitHelper.getGeoCoordinateForDisplay(174.76),
                    "Altitude=" + UnitHelper.getLengthForDisplay(20.0)));
        }
        assertEquals(expected, rows(activity.getListAdapter(), activity.getListView()));
    }

    /** A header row as its text, a value row as label=value. */
    static List<String> rows(ListAdapter adapter, android.view.ViewGroup parent) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the recycled view asks the adapter for a new row view at each
            // position.
            View row = adapter.getView(i, null, parent);
            TextView header = row.findViewById(R.id.header_text);
            // A row holding header_text counts as a header; any other row is read through its
            // label_text and value_text views.
            rows.add(header != null ? header.getText().toString()
                    : ((TextView) row.findViewById(R.id.label_text)).getText() + "="
                    + ((TextView) row.findViewById(R.id.value_text)).getText());
        }
        return rows;
    }
}
