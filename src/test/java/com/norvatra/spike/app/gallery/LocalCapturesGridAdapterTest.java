/*
 * Checks that a grid cell reused for a capture without a thumbnail drops the image it showed for
 * the previous capture. The test builds the adapter over two descriptors, only the first with a
 * thumbnail file, gets a cell for position 0, then passes that same cell back for position 1.
 */
package com.norvatra.spike.app.gallery;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;

/** The capture grid's cells, which the grid recycles while it scrolls. */
@RunWith(RobolectricTestRunner.class)
public class LocalCapturesGridAdapterTest {

    @Test
    public void aRecycledCellOfACaptureWithoutThumbnailShowsNoOtherCapturesThumbnail() throws Exception {
        // A real JPEG is written to the cache directory so the first descriptor's thumbnail path
        // points at a readable image.
        File thumbnail = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a-thumb.jpg");
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            // An 8×8 bitmap compressed at quality 90 is enough to give the cell a drawable.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalCapturesGridAdapter adapter = new LocalCapturesGridAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
                new SpikeCaptureDescriptor("a", "/a.spike", thumbnail.getPath(), "PHOTO_MEASURE", "Roof", new Date()),
                new SpikeCaptureDescriptor("b", "/b.spike", null, "PHOTO_MEASURE", "Roof", new Date())));
        GridView grid = new GridView(RuntimeEnvironment.getApplication());

        // A null convert view makes the adapter build a new cell; its first child is taken to be
        // the thumbnail ImageView.
        View cell = adapter.getView(0, null, grid);
        ImageView image = (ImageView) ((ViewGroup) cell).getChildAt(0);
        assertNotNull(image.getDrawable());

        // The old cell goes back in as the convert view, as a scrolling grid would recycle it, for
        // a descriptor whose thumbnail path is null.
        adapter.getView(1, cell, grid);
        // The same ImageView is checked, so a drawable left over from capture "a" would fail here.
        assertNull(image.getDrawable());
    }
}
