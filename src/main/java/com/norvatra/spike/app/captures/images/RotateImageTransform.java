/*
 * Rotates a bitmap by a fixed angle in degrees, through a rotation Matrix handed to ImageHelper.
 */
package com.norvatra.spike.app.captures.images;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.norvatra.spike.app.utils.ImageHelper;

public class RotateImageTransform implements ImageTransform {

    private int cameraRotation;

    public RotateImageTransform(int cameraRotation) {
        this.cameraRotation = cameraRotation;
    }

    @Override
    public Bitmap execute(Bitmap image) {
        // An angle of 0 skips the matrix work and returns the input bitmap itself.
        if (cameraRotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(cameraRotation);
            image = ImageHelper.applyTransformToBitmap(image, image.getWidth(), image.getHeight(), matrix);
        }
        return image;
    }
}
