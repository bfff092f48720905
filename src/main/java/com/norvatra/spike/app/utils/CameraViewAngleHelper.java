/*
 * Passes angles of view and the image size to the JNIHelper singleton and returns its array
 * unchanged.
 */
package com.norvatra.spike.app.utils;

public class CameraViewAngleHelper {

    public static double[] getCalibratedImageAnglesOfView(double horizontalAngleOfView, double verticalAngleOfView, final int imageWidth, final int imageHeight) {
        return JNIHelper.getInstance().getCalibratedImageAnglesOfView(horizontalAngleOfView, verticalAngleOfView, imageWidth, imageHeight);
    }
}
