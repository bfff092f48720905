/*
 * Turns a capture into a square preview. It centre-crops and scales the image to imageSize on both
 * sides. It then paints the crosshair drawable centred on top, but only while the context can
 * still be reached.
 */
package com.norvatra.spike.app.captures.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.utils.ImageHelper;

import java.lang.ref.WeakReference;

public class P2PPreviewTransform implements ImageTransform {

    /**
     * Held weakly so a pending transform does not keep an Activity alive; execute skips the
     * crosshair if the context has been collected.
     */
    private WeakReference<Context> context;

    private int imageSize;

    public P2PPreviewTransform(Context context, int imageSize) {
        this.context = new WeakReference<Context>(context);
        this.imageSize = imageSize;
    }

    @Override
    public Bitmap execute(Bitmap bitmap) {
        Bitmap image = ImageHelper.scaleCenterCrop(bitmap, imageSize, imageSize);
        Context currentContext = context.get();
        if (currentContext != null) {
            drawCrosshairOnImage(currentContext, image);
        }
        return image;
    }

    private void drawCrosshairOnImage(Context context, Bitmap bitmap) {
        Bitmap crosshair = BitmapFactory.decodeResource(context.getResources(), R.drawable.p2p_preview_crosshair);

        Canvas canvas = new Canvas(bitmap);
        // The top-left corner is set so the two centres line up; a 400 px square and a 40 px
        // crosshair put it at (180, 180).
        canvas.drawBitmap(crosshair, bitmap.getWidth() / 2 - crosshair.getWidth() / 2, bitmap.getHeight() / 2 - crosshair.getHeight() / 2, null);
        // The decoded crosshair is needed only for this one draw, so its pixel memory is released
        // at once instead of waiting for garbage collection.
        crosshair.recycle();
    }
}
