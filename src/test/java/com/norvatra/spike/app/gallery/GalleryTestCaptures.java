package com.norvatra.spike.app.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;

import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.models.ImageType;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeImage;
import com.norvatra.spike.app.models.SpikeImageDescriptor;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.models.database.SpikeImageRepository;
import com.norvatra.spike.app.serialisers.SpikeCaptureJSONSerialiser;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Captures for the gallery tests, read from the JSON form the cloud also uses. */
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
        SpikeImageDescriptor image = new SpikeImageRepository(SpikeApplication.getDefaultSpikeImageRepositoryProvider())
                .saveImage(step.getImageIdentifier(), ImageType.ALIGNED, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        step.setAlignedImage(new SpikeImage(image.getIdentifier(), image.getPath(), image.getImageType()));
        return capture;
    }
}
