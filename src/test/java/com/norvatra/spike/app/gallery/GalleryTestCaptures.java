package com.norvatra.spike.app.gallery;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.events.captures.DeleteCapturesRequest;
import com.norvatra.spike.app.events.captures.ListCapturesInFolderRequest;
import com.norvatra.spike.app.events.folders.DeleteFolderRequest;
import com.norvatra.spike.app.events.folders.ListAllFoldersRequest;
import com.norvatra.spike.app.events.folders.MoveToFolderRequest;
import com.norvatra.spike.app.events.folders.RenameFolderRequest;
import com.norvatra.spike.app.events.folders.SaveNewFolderRequest;
import com.norvatra.spike.app.events.folders.SetCurrentFolderRequest;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeImage;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.serialisers.SpikeCaptureJSONSerialiser;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Captures for the gallery tests, and waiting for the answers of the background requests. */
final class GalleryTestCaptures {

    private GalleryTestCaptures() {
    }

    /**
     * A new capture (own UUID) with one step, a main area, a cutout and a line; its aligned image
     * is in the images root, as after a download.
     */
    static SpikeCapture read() throws Exception {
        // The capture and image folders are handed out only on mounted storage, with permissions.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SpikeCapture capture;
        try (InputStream in = GalleryTestCaptures.class.getResourceAsStream("/gallery/capture.json")) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("UUID", UUID.randomUUID().toString());
            capture = new SpikeCaptureJSONSerialiser().deserialise(new JSONObject(json));
        }
        SpikeStep step = capture.getStep(0);
        SpikeImageDescriptor image = SpikeApplication.getSpikeStorage().saveImage(
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), step.getImageIdentifier(), ImageType.ALIGNED);
        step.setAlignedImage(new SpikeImage(image.getIdentifier(), image.getPath(), image.getImageType()));
        return capture;
    }

    /** A new capture stored in the named folder, which is made if it does not exist. */
    static SpikeCaptureDescriptor store(String folder) throws Exception {
        LocalStorage storage = SpikeApplication.getSpikeStorage();
        return storage.createCaptureInFolder(read(), folder);
    }


    /** Runs the main looper until the condition holds; the requests run on background threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }
}
