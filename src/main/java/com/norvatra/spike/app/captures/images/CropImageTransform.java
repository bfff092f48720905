package com.norvatra.spike.app.captures.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Cuts the camera's crop rectangle (capture pixels, after the camera rotation) out of the image.
 * The result is a new mutable bitmap, since the laser indicator transform draws on it.
 */
public class CropImageTransform implements ImageTransform {

    private RectF cropRect;

    public CropImageTransform(RectF cropRect) {
        this.cropRect = cropRect;
    }

    @Override
    public Bitmap execute(Bitmap image) {
        Rect source = new Rect();
        cropRect.round(source);
        // The rectangle is kept inside the image, so an offset at the edge of its range still crops.
        if (!source.intersect(0, 0, image.getWidth(), image.getHeight())) {
            source.set(0, 0, image.getWidth(), image.getHeight());
        }
        Bitmap cropped = Bitmap.createBitmap(source.width(), source.height(), Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(image, source, new Rect(0, 0, source.width(), source.height()), null);
        return cropped;
    }
}
