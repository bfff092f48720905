package com.norvatra.spike.app.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Base64;

import com.norvatra.spike.app.models.Dimension;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding, scaling, encoding and saving of bitmaps.
 */
public class ImageHelper {

    public static final String JPEG_FILE_EXTENSION = ".jpg";

    /**
     * Decodes an image file at full size; null when the path is null or the file is missing or
     * cannot be decoded.
     */
    public static Bitmap decodeBitmap(String path) {
        return decodeBitmap(path, 1);
    }

    /**
     * Decodes an image file, keeping one pixel in inSampleSize in each direction.
     */
    public static Bitmap decodeBitmap(String path, int inSampleSize) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Reads only the size of an image file; 0x0 when it cannot be read.
     */
    public static Dimension decodeBitmapDimensions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Dimension(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /**
     * The largest power of two that keeps the decoded image at least reqWidth by reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while ((options.outWidth / (inSampleSize * 2)) >= reqWidth
                && (options.outHeight / (inSampleSize * 2)) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The power of two sample factor that brings the longer side of the image closest to
     * expectedSize pixels.
     */
    public static int closestInsSampleFactorForImageSize(String path, int expectedSize) {
        Dimension dimension = decodeBitmapDimensions(path);
        int longSide = Math.max(dimension.width, dimension.height);
        int sampleFactor = 1;
        while (Math.abs(longSide / (sampleFactor * 2) - expectedSize) < Math.abs(longSide / sampleFactor - expectedSize)) {
            sampleFactor *= 2;
        }
        return sampleFactor;
    }

    /**
     * JPEG bytes of the bitmap in Base64, on one line.
     */
    public static String encodeJpegToBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Writes the bitmap as dir/name.jpg and returns that file.
     */
    public static File persistImageAsJpeg(File dir, String name, Bitmap bitmap, int quality) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create folder " + dir.getPath());
        }
        File file = new File(dir, name + JPEG_FILE_EXTENSION);
        FileOutputStream stream = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
                throw new IOException("Cannot encode " + file.getPath());
            }
        } finally {
            stream.close();
        }
        return file;
    }

    /**
     * Decodes a drawable resource sampled down so that neither side needs to exceed maxPixels
     * by more than a factor of two.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, maxPixels, maxPixels);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Applies the matrix to the width by height area of the bitmap.
     */
    public static Bitmap applyTransformToBitmap(Bitmap bitmap, int width, int height, Matrix matrix) {
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Scales the bitmap to cover width by height and crops the centre; the result is mutable.
     */
    public static Bitmap scaleCenterCrop(Bitmap bitmap, int width, int height) {
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int srcWidth = Math.round(width / scale);
        int srcHeight = Math.round(height / scale);
        int left = (bitmap.getWidth() - srcWidth) / 2;
        int top = (bitmap.getHeight() - srcHeight) / 2;

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, new Rect(left, top, left + srcWidth, top + srcHeight),
                new Rect(0, 0, width, height), null);
        return result;
    }
}
