/*
 * Receives captured image bytes with the preview bounds and ratio for cropping.
 */
package com.norvatra.ikecamera;

import android.graphics.RectF;

public interface CameraCallback
{

    void onPictureTaken(byte[] imageBytes, RectF previewBoundForCrop, float cropRatio);
}
