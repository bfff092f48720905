/*
 * Rectifies a photographed facade: the four corner points are mapped onto an upright rectangle,
 * the image is warped and halved in size, and the result is saved as a JPEG in a models folder of
 * the app's external cache. When base corners are given, the top corners' y values are first moved
 * onto a line from the base's right point toward the vanishing point of the top and bottom edges.
 * The remaining methods are small matrix and array helpers.
 */
package com.norvatra.spike.app.building3d;

import android.content.Context;

import com.norvatra.spike.app.SpikeApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class PerspectiveTransformer {

    public String transform(String imagePath, int[] cp, int[] baseCorners, double width_ratio, int index) {
        List<Point> sources = new ArrayList<Point>(4);
        List<Point> destinations = new ArrayList<>(4);
        double[] dst_cp = new double[8];

        Mat img = Highgui.imread(imagePath);

        // Only LineIntersectionPoint is used from this instance, and it reads no fields, so the
        // zero camera values do not affect it.
        FacadeAlignment facadeAlignment = new FacadeAlignment(cp,0,0,0,0,0,0);


        Point sl = new Point(cp[0], cp[1]);
        Point sr = new Point(cp[2], cp[3]);
        Point br = new Point(cp[4], cp[5]);
        Point bl = new Point(cp[6], cp[7]);
        Point vanishingPoint = new Point();

        // cp is changed in place, so the caller sees the adjusted top y values. Each top corner's
        // y becomes the line from the base's right point to the edge vanishing point, evaluated at
        // that corner's x and cut off at 0; e.g. vanishing point (1000,100) and base point
        // (500,300) give slope -0.4, so x = 100 maps to y = 460. Parallel edges give both top
        // corners the base point's y.
        if (baseCorners != null && baseCorners.length >= 8) {
            Point baseRight = new Point(baseCorners[2], baseCorners[3]);
            if (facadeAlignment.LineIntersectionPoint(sl, sr, bl, br, vanishingPoint)) {
                double slope = (vanishingPoint.y - baseCorners[3]) / (vanishingPoint.x - baseCorners[2]);
                int newSl = (int) ((slope * (sl.x - baseRight.x)) + baseRight.y);
                int newSr = (int) ((slope * (sr.x - baseRight.x)) + baseRight.y);
                if (newSl < 0) newSl = 0;
                if (newSr < 0) newSr = 0;
                cp[1] = newSl;
                cp[3] = newSr;
            } else {
                cp[1] = (int)baseRight.y;
                cp[3] = (int)baseRight.y;
            }
        }

        // Side lengths in pixels; the longer side, rounded up, sets the height and times
        // width_ratio the width, e.g. sides 300.2 and 280 with ratio 1.5 give height 301 and width
        // 451.5.
        double hypRight = Math.sqrt(Math.pow(cp[2] - cp[4], 2) + Math.pow(cp[3] - cp[5], 2));
        double hypLeft = Math.sqrt(Math.pow(cp[0] - cp[6], 2) + Math.pow(cp[1] - cp[7], 2));


        double width = Math.ceil(Math.max(hypRight, hypLeft)) * width_ratio;
        double height = Math.ceil(Math.max(hypRight, hypLeft));

        // Destination corners follow cp's order: top-left, top-right, bottom-right, bottom-left.
        dst_cp[0] = 0;
        dst_cp[1] = 0;
        dst_cp[2] = width;
        dst_cp[3] = 0;
        dst_cp[4] = width;
        dst_cp[5] = height;
        dst_cp[6] = 0;
        dst_cp[7] = height;

        // Steps over i = 0, 2, 4 and 6, pairing each source corner with its destination.
        for (int i = 0; i < dst_cp.length - 1; i += 2) {
            sources.add(new Point(cp[i], cp[i + 1]));
            destinations.add(new Point(dst_cp[i], dst_cp[i + 1]));
        }

        Mat H = Imgproc.getPerspectiveTransform(Converters.vector_Point2f_to_Mat(sources), Converters.vector_Point2f_to_Mat(destinations));

        Imgproc.warpPerspective(img, img, H, new Size(width, height));

        Imgproc.resize(img, img, new Size(width*.5,height*.5));

        String path = "TRANSFORM_" + index + ".jpg";

        new File("models").mkdir();

        Context context = SpikeApplication.getAppContext();
        File externalStorageDirectory = context.getExternalCacheDir();
        File modelsDirectory = new File(externalStorageDirectory, "models");
        modelsDirectory.mkdirs();

        // The returned path is only the file name, so callers must resolve it against the cache's
        // models directory.
        Highgui.imwrite(modelsDirectory.getAbsolutePath() + File.separator + path, img);
        img.release();
        H.release();

        return path;
    }

    public Mat array2mat(int x, int y, int z) {
        Mat point = new Mat(3, 1, CvType.CV_64FC1);
        point.put(0, 0, new double[]{x});
        point.put(1, 0, new double[]{y});
        point.put(2, 0, new double[]{z});
        return point;
    }

    public int getMin(int[] list) {
        int min = Integer.MAX_VALUE;
        for (int x = 0; x < list.length; x++) {
            if (list[x] < min)
                min = list[x];
        }
        return min;
    }

    public int getMax(int[] list) {
        // Starting at 0 means an empty or all-negative list yields 0, while getMin on an empty
        // list yields Integer.MAX_VALUE.
        int max = 0;
        for (int x = 0; x < list.length; x++) {
            if (list[x] > max)
                max = list[x];
        }
        return max;
    }
}
