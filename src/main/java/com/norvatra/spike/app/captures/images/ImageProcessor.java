/*
 * Runs a fixed sequence of ImageTransform steps over one bitmap, feeding each step's output into
 * the next, and logs the time of each step and the total. The byte-array and file-path overloads
 * decode first and then share the same loop. Only the byte-array path asks for a mutable bitmap,
 * which the transforms that draw in place with Canvas need.
 */
package com.norvatra.spike.app.captures.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class ImageProcessor {

    private static final String TAG = ImageProcessor.class.getSimpleName();

    private ImageTransform[] imageTransforms;

    public ImageProcessor(ImageTransform[] imageTransforms) {
        this.imageTransforms = imageTransforms;
    }

    public ImageProcessor(ImageTransform imageTransform) {
        this(new ImageTransform[]{imageTransform});
    }

    public Bitmap transformImage(Bitmap sourceImage) {
        Bitmap transformedImage = sourceImage;
        final long startTime = System.currentTimeMillis();
        Log.d(TAG, "Starting image transform");

        for (ImageTransform transform : imageTransforms) {
            // Null entries are skipped rather than failing, so an array with gaps still runs; an
            // empty array returns the input unchanged.
            if (transform != null) {
                long transformStartTime = System.currentTimeMillis();
                transformedImage = transform.execute(transformedImage);
                Log.d(TAG, "Executed transform : " + transform.getClass().getSimpleName() + ", " + (System.currentTimeMillis() - transformStartTime) + "ms");
            }
        }
        Log.d(TAG, "Finished executing transforms: " + (System.currentTimeMillis() - startTime) + "ms");

        return transformedImage;
    }

    public Bitmap transformImage(byte[] sourceImageData) {
        return transformImage(decodeImageData(sourceImageData));
    }

    public Bitmap transformImage(String filePath) {
        return transformImage(BitmapFactory.decodeFile(filePath));
    }

    private Bitmap decodeImageData(byte[] imageData) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
    }
}
