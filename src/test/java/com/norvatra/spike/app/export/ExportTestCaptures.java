package com.norvatra.spike.app.export;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeImage;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.serialisers.SpikeCaptureJSONSerialiser;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** A stored capture to export, and the listener that records what an export reports. */
public final class ExportTestCaptures {

    private ExportTestCaptures() {
    }

    /** A new photo-measure capture with one step and its aligned image, stored in folder "Site 1". */
    public static SpikeCaptureDescriptor store() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SpikeCapture capture;
        try (InputStream in = ExportTestCaptures.class.getResourceAsStream("/gallery/capture.json")) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("UUID", UUID.randomUUID().toString());
            capture = new SpikeCaptureJSONSerialiser().deserialise(new JSONObject(json));
        }
        SpikeStep step = capture.getStep(0);
        SpikeImageDescriptor image = SpikeApplication.getSpikeStorage().saveImage(
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), step.getImageIdentifier(), ImageType.ALIGNED);
        step.setAlignedImage(new SpikeImage(image.getIdentifier(), image.getPath(), image.getImageType()));
        return SpikeApplication.getSpikeStorage().createCaptureInFolder(capture, "Site 1");
    }

    /** Records the one answer of an export. */
    public static class Listener implements ExportListener {
        public File file;
        public String type;
        public boolean failed;
        public boolean ready;

        @Override
        public void onExportReady(File file, String filetype) {
            this.file = file;
            this.type = filetype;
            ready = true;
        }

        @Override
        public void onExportFailed() {
            failed = true;
        }

        /** Runs the main looper until the export has answered; it writes on a background thread. */
        public void await() throws InterruptedException {
            waitFor(() -> ready || failed);
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }
}
