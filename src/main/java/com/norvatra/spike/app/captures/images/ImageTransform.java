/*
 * One step of a bitmap pipeline, taking a bitmap and returning the processed result.
 */
package com.norvatra.spike.app.captures.images;

import android.graphics.Bitmap;

public interface ImageTransform {

    Bitmap execute(Bitmap inputBitmap);
}
