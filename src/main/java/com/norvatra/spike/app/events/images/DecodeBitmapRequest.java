/*
 * Decodes an image file into a bitmap near a requested width and height, then runs the given
 * transforms over it. executeOrThrow does the work. The base class turns its result or thrown
 * exception into a success or failure response. Both responses carry the integer identifier passed
 * in, so listeners can tell concurrent decodes apart.
 */
package com.norvatra.spike.app.events.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.captures.images.ImageProcessor;
import com.norvatra.spike.app.captures.images.ImageTransform;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;
import com.norvatra.spike.app.utils.ImageHelper;

public class DecodeBitmapRequest extends AbstractBusRequest<Bitmap> {

    /**
     * This identifier is echoed back unchanged in both responses. The request never reads it
     * otherwise.
     */
    private int resultIdentifier;
    private ImageTransform[] transforms;
    private int reqWidth;
    private int reqHeight;
    private String path;

    public DecodeBitmapRequest(int resultIdentifier, String photoPath, int targetWidth, int targetHeight, ImageTransform[] transforms) {
        this.resultIdentifier = resultIdentifier;
        this.path = photoPath;
        this.reqWidth = targetWidth;
        this.reqHeight = targetHeight;
        this.transforms = transforms;
    }

    @Override
    protected Bitmap executeOrThrow(IEventBus bus, LocalStorage local, RemoteStorage remote) throws Exception {
        Bitmap bitmap;

        bitmap = decodeScaledBitmap(path, reqWidth, reqHeight);

        return new ImageProcessor(transforms).transformImage(bitmap);
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(Bitmap result) {
        return new DecodeBitmapSuccessResponse(result, resultIdentifier);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        return new DecodeBitmapFailureResponse(e, resultIdentifier);
    }

    /**
     * Decodes in two passes. The first pass has inJustDecodeBounds set, so it reads only the image
     * dimensions into options and allocates no pixels. ImageHelper then picks a sample size from
     * those dimensions, and the second pass decodes at that reduced size. For example, a sample
     * size of 4 on a 4000x3000 file gives about a 1000x750 bitmap.
     */
    private Bitmap decodeScaledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = ImageHelper.calculateInSampleSize(options, reqWidth, reqHeight);
        // This flag must be reset before the second pass; otherwise decodeFile would again return
        // only the bounds and no bitmap.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }
}
