/*
 * Reduces any bitmap to a 180 by 180 pixel thumbnail by scaling and centre-cropping it through
 * ImageHelper.
 */
package com.norvatra.spike.app.captures.images;

import android.graphics.Bitmap;

import com.norvatra.spike.app.utils.ImageHelper;

public class ThumbnailImageTransform implements ImageTransform {

    private static final int THUMBNAIL_SIZE_PX = 180;

    public ThumbnailImageTransform() {
    }

    @Override
    public Bitmap execute(Bitmap bitmap) {
        return ImageHelper.scaleCenterCrop(bitmap, THUMBNAIL_SIZE_PX, THUMBNAIL_SIZE_PX);
    }
}
