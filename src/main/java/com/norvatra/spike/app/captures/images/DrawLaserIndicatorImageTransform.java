/*
 * Marks the image centre with a translucent red dot ringed in white. It draws straight onto the
 * bitmap it receives and returns that same object, so the input must be mutable for Canvas to
 * accept it.
 */
package com.norvatra.spike.app.captures.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class DrawLaserIndicatorImageTransform implements ImageTransform {

    @Override
    public Bitmap execute(Bitmap image) {
        return DrawLaserIndicatorImageTransform.displayOnCaptureImage(image);
    }

    private static Bitmap displayOnCaptureImage(Bitmap bitmap) {
        int x = bitmap.getWidth();
        int y = bitmap.getHeight();
        int radius = Math.min(x, y);
        // The radius is 1% of the shorter side, so a 1920x1080 image gives 10.8 px, and the ring
        // stroke below is a tenth of that, 1.08 px.
        float fradius = (float) (radius * 0.01);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setARGB(127, 255, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x / 2, y / 2, fradius, paint);

        paint.setARGB(127, 255, 255, 255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) (fradius * 0.1));
        canvas.drawCircle(x / 2, y / 2, fradius, paint);
        canvas.save();
        canvas.restore();

        return bitmap;
    }
}
