package com.norvatra.spike.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeImage;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.serialisers.SpikeCaptureJSONSerialiser;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Callable;

/** Captures for the tests, and waiting for the answers of the background requests. */
public final class TestCaptures {

    private TestCaptures() {
    }

    /** The capture and image folders are handed out only on mounted storage, with permissions. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A new capture (own UUID) of capture.json: one photo-measure step with a main area, a cutout
     * and a line; its aligned image is in the images root, as after a download.
     */
    public static SpikeCapture read() throws Exception {
        mountStorage();
        String json = IOUtils.toString(TestCaptures.class.getResourceAsStream("/capture.json"),
                StandardCharsets.UTF_8).replace("UUID", UUID.randomUUID().toString());
        SpikeCapture capture = new SpikeCaptureJSONSerialiser().deserialise(new JSONObject(json));
        SpikeStep step = capture.getStep(0);
        SpikeImageDescriptor image = SpikeApplication.getSpikeStorage().saveImage(
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), step.getImageIdentifier(), ImageType.ALIGNED);
        step.setAlignedImage(new SpikeImage(image.getIdentifier(), image.getPath(), image.getImageType()));
        return capture;
    }

    /** A new capture stored in the named folder, which is made if it does not exist. */
    public static SpikeCaptureDescriptor store(String folder) throws Exception {
        return SpikeApplication.getSpikeStorage().createCaptureInFolder(read(), folder);
    }

    /** Runs the main looper until the condition holds; the requests run on background threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }
}
