/*
 * Checks the import screen from both sides. An archive written by the zip exporter is opened
 * through a VIEW intent with a file URI. It must come back as a separate capture under a new UUID,
 * be recorded in storage and be handed to the display screen. An archive that has entries but no
 * manifest must leave the screen open with the incompatibility message in its text view. Both
 * tests build the screen through open, so setup has run the whole lifecycle before any wait
 * starts.
 */
package com.norvatra.spike.app.imports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.TestCaptures;
import com.norvatra.spike.app.export.ZipExport;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.utils.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A capture file opened from another app is imported by SpikeImportActivity, or refused with its message. */
@RunWith(RobolectricTestRunner.class)
public class SpikeImportActivityTest {

    /**
     * Builds the screen the way another app's VIEW intent would reach it. setup() takes it through
     * create, start and resume, so the import starts before this returns.
     */
    private static SpikeImportActivity open(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        return Robolectric.buildActivity(SpikeImportActivity.class, intent).setup().get();
    }

    @Test
    public void exportedZipImportsBackAsTheSameCaptureAndOpensIt() throws Exception {
        SpikeCaptureDescriptor original = TestCaptures.store("Roof");
        SpikeCapture capture = original.getSpikeCapture();
        // The archive is written into the app's cache directory, where the test can write.
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.spike");
        // The empty body only guarantees that the stream returned by writeIntoFile is closed, and
        // the archive complete on disk, before the import opens it.
        try (OutputStream out = new ZipExport(RuntimeEnvironment.getApplication()).writeIntoFile(capture, zip)) {
        }

        SpikeImportActivity activity = open(zip);
        // The import runs in the background, so the test polls until the screen finishes itself,
        // which it does after starting the display screen.
        TestCaptures.waitFor(activity::isFinishing);

        // The next started activity is the capture display; its extra holds the folder path of the
        // newly imported capture.
        Intent display = shadowOf(activity).getNextStartedActivity();
        String path = display.getStringExtra(IntentHelper.EXTRA_SPIKE_CAPTURE_PATH);
        SpikeCapture imported = new SpikeCapture(new File(path));
        // The import gives the capture a new UUID, so it never overwrites the capture it was
        // exported from.
        assertNotEquals(capture.getCaptureUUID(), imported.getCaptureUUID());
        // The folder is named after the new UUID plus the app's capture folder suffix, which ties
        // the path to the identity.
        assertEquals(new File(path).getName(), imported.getCaptureUUID() + SpikeApplication.getCaptureFileConstants().getCaptureFolderSuffix());
        assertEquals(capture.getCreatedTimestamp(), imported.getCreatedTimestamp());
        assertEquals(capture.getCaptureType(), imported.getCaptureType());
        assertEquals(capture.getSpikeMeasurements().size(), imported.getSpikeMeasurements().size());
        // A delta of 0 demands the exact laser distance of the first step after the round trip.
        assertEquals(capture.getStep(0).getSpikeData().getLaserDistance(), imported.getStep(0).getSpikeData().getLaserDistance(), 0);
        assertTrue(imported.getShareImageFile().exists());
        // The |= accumulates over every stored descriptor, so one match on both UUID and path is
        // enough, and further matches change nothing.
        boolean stored = false;
        for (SpikeCaptureDescriptor descriptor : SpikeApplication.getSpikeStorage().allCaptures()) {
            stored |= descriptor.getUuid().equals(imported.getCaptureUUID()) && descriptor.getCapturePath().equals(path);
        }
        assertTrue(stored);
    }

    @Test
    public void fileWithoutManifestIsRefusedWithItsMessage() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "nomanifest.spike");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Both entries sit under a capture folder prefix and carry XML, but neither is a
            // manifest, so only the missing manifest can cause the refusal.
            for (String name : new String[]{"a.spike/spike.xml", "a.spike/notes.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write("<spikedata/>".getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }

        SpikeImportActivity activity = open(zip);
        TextView text = activity.findViewById(R.id.tv_import);
        String message = activity.getString(R.string.import_error_not_compatible);
        // A refusal is reported by text in the view rather than by finishing, so the test waits
        // for that text.
        TestCaptures.waitFor(() -> message.equals(text.getText().toString()));

        // The screen must stay open so the user can read the message.
        assertTrue(!activity.isFinishing());
    }
}
