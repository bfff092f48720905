/*
 * Stand-in for the OpenCV 2.4 class org.opencv.highgui.Highgui, which the served OpenCV (openpnp
 * 4.9) no longer has: hands image reading and writing on to org.opencv.imgcodecs.Imgcodecs.
 * See README, "Stand-ins".
 */
package org.opencv.highgui;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public final class Highgui {
    private Highgui() {
    }

    public static Mat imread(String filename) {
        return Imgcodecs.imread(filename);
    }

    public static boolean imwrite(String filename, Mat img) {
        return Imgcodecs.imwrite(filename, img);
    }
}
