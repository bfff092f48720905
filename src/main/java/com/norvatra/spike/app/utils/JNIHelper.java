package com.norvatra.spike.app.utils;

import android.hardware.GeomagneticField;
import android.os.SystemClock;
import android.util.Log;

import com.norvatra.spike.app.building3d.CameraCalibration;
import com.norvatra.spike.app.building3d.CoordinateConverter2D;
import com.norvatra.spike.app.building3d.FacadeAlignment;
import com.norvatra.spike.app.models.PointToPointResult;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.QRDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularMatrixException;
import org.opencv.core.Point;
import org.opencv.core.Point3;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's measurement core, in plain Java: orientation from the accelerometer and magnetometer,
 * true bearing, laser and compass freshness, own and target position, compass calibration and
 * camera view angles. Units are metres and degrees.
 *
 * Device axes are Android's (x right, y up the screen, z out of the screen); the camera and the
 * laser look along -z. Pitch is the elevation of that axis, bearing its direction clockwise from
 * north, roll the turn of the device around it (clockwise positive, 0 when upright in portrait).
 */
public class JNIHelper {

    private static final String TAG = JNIHelper.class.getSimpleName();

    /**
     * A laser distance counts as current for this long after it arrived.
     */
    private static final long LASER_TIMESTAMP_VALIDITY_MS = 2000;
    /**
     * Compass data counts as current for this long after the last accelerometer and magnetometer
     * pair.
     */
    private static final long COMPASS_TIMESTAMP_VALIDITY_MS = 1000;
    // WGS84 ellipsoid: semi-major axis (m) and first eccentricity squared
    private static final double WGS84_A = 6378137.0;
    private static final double WGS84_E2 = 6.69437999014e-3;
    private static final int MIN_CALIBRATION_SAMPLES = 10;

    private static JNIHelper mInstance;

    // Compass: the last filter-length accelerometer and calibrated magnetometer samples
    private final ArrayDeque<double[]> mCompassSamples = new ArrayDeque<>();
    private double mRollOffset;
    private long mCompassUpdateTimeMs = -1;
    private double[] mMagnetometerOffset = new double[3];

    // Samples recorded for calibration: ax, ay, az, mx, my, mz (raw)
    private final List<double[]> mCompassRecording = new ArrayList<>();
    private boolean mRecordingCompass;
    private CalibrationAvailableListener mCalibrationListener;

    // Laser
    private double mLaserDistance;
    private long mLaserUpdateTimeMs = -1;

    // Position: latitude, longitude, altitude, accuracy
    private double[] mPosition = new double[4];
    private double[] mTargetPosition = new double[3];

    // Photo measure: the picture (pixels, angles of view) and the plane of the alignment quad
    private CoordinateConverter2D mCoordinateConverter;
    private double mHorizontalViewAngle;
    private double mVerticalViewAngle;
    private FacadeAlignment mAlignment;
    private Point3 mPlaneNormal;
    private Point3[] mAlignmentCorners;

    public static synchronized JNIHelper getInstance() {
        if (mInstance == null) {
            mInstance = new JNIHelper();
        }
        return mInstance;
    }

    // ------------------------------------------------------------------------------------------
    // Compass and orientation
    // ------------------------------------------------------------------------------------------

    /**
     * @param data accelerometer x, y, z, magnetometer x, y, z, the two sensor timestamps and the
     *             roll offset of the display (order of MagneticVector.toDoubleArray)
     * @param filterLength number of latest samples averaged for the orientation
     */
    public synchronized void updateCompassData(double[] data, int filterLength) {
        if (mRecordingCompass) {
            mCompassRecording.add(new double[]{data[0], data[1], data[2], data[3], data[4], data[5]});
        }
        mCompassSamples.addLast(new double[]{data[0], data[1], data[2],
                data[3] - mMagnetometerOffset[0], data[4] - mMagnetometerOffset[1], data[5] - mMagnetometerOffset[2]});
        while (mCompassSamples.size() > Math.max(1, filterLength)) {
            mCompassSamples.removeFirst();
        }
        mRollOffset = data[8];
        mCompassUpdateTimeMs = SystemClock.elapsedRealtime();
    }

    public synchronized boolean isCompassTimestampValid() {
        return mCompassUpdateTimeMs >= 0
                && SystemClock.elapsedRealtime() - mCompassUpdateTimeMs < COMPASS_TIMESTAMP_VALIDITY_MS;
    }

    public double getRoll() {
        return getOrientation()[0];
    }

    public double getPitch() {
        return getOrientation()[1];
    }

    /**
     * Magnetic bearing of the camera axis plus the declination at the current position, 0 to 360.
     */
    public double getTrueBearing() {
        return normaliseDegrees360(getOrientation()[2] + getMagneticDeclination());
    }

    public synchronized double getMagneticDeclination() {
        return new GeomagneticField((float) mPosition[0], (float) mPosition[1], (float) mPosition[2],
                System.currentTimeMillis()).getDeclination();
    }

    /**
     * @return roll, pitch and magnetic bearing in degrees from the averaged samples; NaN before
     * any compass data
     */
    private synchronized double[] getOrientation() {
        if (mCompassSamples.isEmpty()) {
            return new double[]{Double.NaN, Double.NaN, Double.NaN};
        }
        double[] mean = new double[6];
        for (double[] sample : mCompassSamples) {
            for (int i = 0; i < 6; i++) {
                mean[i] += sample[i] / mCompassSamples.size();
            }
        }
        double[] up = normalise(new double[]{mean[0], mean[1], mean[2]});
        double[] east = normalise(cross(new double[]{mean[3], mean[4], mean[5]}, up));
        double[] north = cross(up, east);
        // The camera axis is -z, so its east, north and up components are the negated z parts
        double bearing = normaliseDegrees360(Math.toDegrees(Math.atan2(-east[2], -north[2])));
        double pitch = Math.toDegrees(Math.asin(-up[2]));
        double roll = normaliseDegrees180(Math.toDegrees(Math.atan2(-up[0], up[1])) + mRollOffset);
        return new double[]{roll, pitch, bearing};
    }

    /**
     * @param calibration "offsetX,offsetY,offsetZ,radius" of the magnetometer sphere, as made by
     *                    calibrateCompass; the offset is taken off every magnetometer sample
     */
    public synchronized void setCompassCalibration(String calibration) {
        String[] parts = calibration.split(",");
        try {
            double[] offset = {Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2])};
            mMagnetometerOffset = offset;
            mCompassSamples.clear();
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "Unreadable compass calibration: " + calibration, e);
        }
    }

    public synchronized void setCalibrationListener(CalibrationAvailableListener listener) {
        mCalibrationListener = listener;
    }

    public synchronized void startRecordingCompassForCalibration() {
        mRecordingCompass = true;
    }

    public synchronized void stopRecordingCompassForCalibration() {
        mRecordingCompass = false;
    }

    public synchronized void clearCompassRecording() {
        mCompassRecording.clear();
    }

    /**
     * Fits a sphere to the recorded raw magnetometer samples (its centre is the hard-iron offset),
     * writes the calibration and the sample clouds to the given files, takes the new calibration
     * and hands it to the calibration listener.
     *
     * @param files calibration csv, raw and calibrated magnetometer, raw and normalised
     *              accelerometer, and camera-axis directions (ply point clouds)
     * @return quality (smallest spread of the calibrated field directions over the three axes:
     * 0 when all lie in one plane, 1/3 for a full sphere), offset x, y, z and radius; only the
     * quality when too few samples were recorded
     */
    public double[] calibrateCompass(String[] files) {
        List<double[]> samples;
        synchronized (this) {
            samples = new ArrayList<>(mCompassRecording);
        }
        if (samples.size() < MIN_CALIBRATION_SAMPLES) {
            Log.d(TAG, "Too few compass samples to calibrate: " + samples.size());
            return new double[]{0};
        }
        // |m - c|^2 = r^2  <=>  2 c.m + (r^2 - |c|^2) = |m|^2, linear in c and k = r^2 - |c|^2
        RealMatrix design = new Array2DRowRealMatrix(samples.size(), 4);
        double[] squares = new double[samples.size()];
        for (int i = 0; i < samples.size(); i++) {
            double[] s = samples.get(i);
            design.setRow(i, new double[]{2 * s[3], 2 * s[4], 2 * s[5], 1});
            squares[i] = s[3] * s[3] + s[4] * s[4] + s[5] * s[5];
        }
        double[] fit;
        try {
            fit = new QRDecomposition(design).getSolver().solve(new ArrayRealVector(squares)).toArray();
        } catch (SingularMatrixException e) {
            // All samples in one plane: the centre is not defined across it
            Log.d(TAG, "Compass samples do not span a sphere");
            return new double[]{0};
        }
        double[] offset = {fit[0], fit[1], fit[2]};
        double radius = Math.sqrt(fit[3] + offset[0] * offset[0] + offset[1] * offset[1] + offset[2] * offset[2]);

        List<double[]> magRaw = new ArrayList<>();
        List<double[]> magCal = new ArrayList<>();
        List<double[]> accelRaw = new ArrayList<>();
        List<double[]> accelCal = new ArrayList<>();
        List<double[]> userSpin = new ArrayList<>();
        double[][] spread = new double[3][3];
        for (double[] s : samples) {
            double[] mag = {s[3] - offset[0], s[4] - offset[1], s[5] - offset[2]};
            double[] direction = normalise(mag.clone());
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    spread[r][c] += direction[r] * direction[c] / samples.size();
                }
            }
            double[] up = normalise(new double[]{s[0], s[1], s[2]});
            double[] east = normalise(cross(mag, up));
            double[] north = cross(up, east);
            magRaw.add(new double[]{s[3], s[4], s[5]});
            magCal.add(mag);
            accelRaw.add(new double[]{s[0], s[1], s[2]});
            accelCal.add(up);
            userSpin.add(new double[]{-east[2], -north[2], -up[2]});
        }
        double[] eigenvalues = new EigenDecomposition(new Array2DRowRealMatrix(spread)).getRealEigenvalues();
        double quality = Math.min(eigenvalues[0], Math.min(eigenvalues[1], eigenvalues[2]));

        String calibration = String.format(Locale.US, "%f,%f,%f,%f", offset[0], offset[1], offset[2], radius);
        writeText(files[0], "quality,offsetX,offsetY,offsetZ,radius\n"
                + String.format(Locale.US, "%f,", quality) + calibration + "\n");
        writePly(files[1], magRaw);
        writePly(files[2], magCal);
        writePly(files[3], accelRaw);
        writePly(files[4], accelCal);
        writePly(files[5], userSpin);

        setCompassCalibration(calibration);
        CalibrationAvailableListener listener;
        synchronized (this) {
            listener = mCalibrationListener;
        }
        if (listener != null) {
            listener.onNewCalibrationAvailable(calibration);
        }
        return new double[]{quality, offset[0], offset[1], offset[2], radius};
    }

    private static void writePly(String path, List<double[]> points) {
        StringBuilder ply = new StringBuilder("ply\nformat ascii 1.0\nelement vertex ").append(points.size())
                .append("\nproperty float x\nproperty float y\nproperty float z\nend_header\n");
        for (double[] p : points) {
            ply.append(String.format(Locale.US, "%f %f %f\n", p[0], p[1], p[2]));
        }
        writeText(path, ply.toString());
    }

    private static void writeText(String path, String text) {
        try (Writer writer = new FileWriter(path)) {
            writer.write(text);
        } catch (IOException e) {
            Log.e(TAG, "Could not write " + path, e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Laser
    // ------------------------------------------------------------------------------------------

    public synchronized void updateLaserData(double distanceInMetres) {
        mLaserDistance = distanceInMetres;
        mLaserUpdateTimeMs = SystemClock.elapsedRealtime();
    }

    public synchronized double getLaserDistance() {
        return mLaserDistance;
    }

    public synchronized boolean isLaserTimestampValid() {
        return mLaserUpdateTimeMs >= 0
                && SystemClock.elapsedRealtime() - mLaserUpdateTimeMs < LASER_TIMESTAMP_VALIDITY_MS;
    }

    // ------------------------------------------------------------------------------------------
    // Position and target
    // ------------------------------------------------------------------------------------------

    /**
     * @param position latitude, longitude (degrees), altitude (m), accuracy (m)
     */
    public synchronized void updateCurrentPosition(double[] position) {
        mPosition = position.clone();
    }

    public synchronized double getLatitude() { return mPosition[0]; }

    public synchronized double getLongitude() { return mPosition[1]; }

    public synchronized double getAltitude() { return mPosition[2]; }

    public synchronized double getAccuracy() { return mPosition[3]; }

    /**
     * Computes the point the laser hits: the own position moved by the laser distance along the
     * true bearing and the pitch, on the local curvature of the WGS84 ellipsoid. Read it with
     * getTargetLatitude/Longitude/Altitude.
     */
    public synchronized void captureData() {
        double pitch = Math.toRadians(getPitch());
        double bearing = Math.toRadians(getTrueBearing());
        double horizontal = mLaserDistance * Math.cos(pitch);
        double north = horizontal * Math.cos(bearing);
        double east = horizontal * Math.sin(bearing);
        double latitude = Math.toRadians(mPosition[0]);
        double w = 1 - WGS84_E2 * Math.sin(latitude) * Math.sin(latitude);
        double meridianRadius = WGS84_A * (1 - WGS84_E2) / (w * Math.sqrt(w));
        double primeVerticalRadius = WGS84_A / Math.sqrt(w);
        mTargetPosition = new double[]{
                mPosition[0] + Math.toDegrees(north / meridianRadius),
                mPosition[1] + Math.toDegrees(east / (primeVerticalRadius * Math.cos(latitude))),
                mPosition[2] + mLaserDistance * Math.sin(pitch)};
    }

    public synchronized double getTargetLatitude() { return mTargetPosition[0]; }

    public synchronized double getTargetLongitude() { return mTargetPosition[1]; }

    public synchronized double getTargetAltitude() { return mTargetPosition[2]; }

    // ------------------------------------------------------------------------------------------
    // Camera
    // ------------------------------------------------------------------------------------------

    /**
     * @return horizontal and vertical angles of view (degrees) of a picture of the given size
     * taken with a camera of the given angles of view
     */
    public double[] getCalibratedImageAnglesOfView(double horizontalAngleOfView, double verticalAngleOfView,
                                                   int imageWidth, int imageHeight) {
        return new CameraCalibration(horizontalAngleOfView, verticalAngleOfView)
                .CalculateViewAngles(horizontalAngleOfView, verticalAngleOfView, imageWidth, imageHeight);
    }

    // ------------------------------------------------------------------------------------------
    // Photo measure: picture points (pixels) on the plane that the alignment quad defines. The quad
    // runs top-left, top-right, bottom-right, bottom-left; the laser distance is measured to the
    // plane at the picture centre (building3d.FacadeAlignment).
    // ------------------------------------------------------------------------------------------

    /**
     * Spacing of the alignment grid lines on the plane, in metres.
     */
    private static final double ALIGNMENT_GRID_SPACING_M = 1.0;
    /**
     * Alignment quad edges as corner pairs: top, right, bottom, left. Opposite edges run the same
     * way, so grid point i of the top edge faces point i of the bottom edge.
     */
    private static final int[][] ALIGNMENT_EDGES = {{0, 1}, {1, 2}, {3, 2}, {0, 3}};

    public synchronized void setCoordinateConverter(int imageWidth, int imageHeight,
                                                    double horizontalViewAngle, double verticalViewAngle) {
        mCoordinateConverter = new CoordinateConverter2D(imageWidth, imageHeight, horizontalViewAngle, verticalViewAngle);
        mHorizontalViewAngle = horizontalViewAngle;
        mVerticalViewAngle = verticalViewAngle;
    }

    public synchronized void setAlignmentQuadPoints(double[][] points, int count, double laserDistance) {
        mAlignment = alignmentFor(points, laserDistance);
        mPlaneNormal = new Point3();
        mAlignment.CalculatePlaneNormal(mPlaneNormal);
        mAlignmentCorners = onPlane(mAlignment, mPlaneNormal, points, 4);
    }

    /**
     * @return width (top and bottom edges) and height (left and right edges) of the quad in metres
     */
    public synchronized double[] CalculateWidthAndHeightmpc(double[][] points, int count, double laserDistance) {
        FacadeAlignment alignment = alignmentFor(points, laserDistance);
        Point3 normal = new Point3();
        alignment.CalculatePlaneNormal(normal);
        Point3[] c = onPlane(alignment, normal, points, 4);
        return new double[]{
                (alignment.DistanceBetweenPoint3d(c[0], c[1]) + alignment.DistanceBetweenPoint3d(c[3], c[2])) / 2,
                (alignment.DistanceBetweenPoint3d(c[0], c[3]) + alignment.DistanceBetweenPoint3d(c[1], c[2])) / 2};
    }

    /**
     * @param index edge of the alignment quad: 0 top, 1 right, 2 bottom, 3 left
     * @return picture points {x, y} where the grid lines, one every ALIGNMENT_GRID_SPACING_M along
     * the plane, meet that edge
     */
    public synchronized Object CalculateLineArray(double width, double height, int index) {
        Point3 from = mAlignmentCorners[ALIGNMENT_EDGES[index][0]];
        Point3 to = mAlignmentCorners[ALIGNMENT_EDGES[index][1]];
        double length = index % 2 == 0 ? width : height;
        List<double[]> points = new ArrayList<>();
        for (double d = ALIGNMENT_GRID_SPACING_M; d < length; d += ALIGNMENT_GRID_SPACING_M) {
            points.add(toPicture(along(from, to, d / length)));
        }
        return points.toArray(new double[0][]);
    }

    /**
     * @return length in metres of each edge of the polyline, the closing edge last if isPolygon
     */
    public synchronized double[] getPolygonDimensions(double[][] points, int count, boolean isPolygon) {
        Point3[] p = onPlane(mAlignment, mPlaneNormal, points, count);
        double[] lengths = new double[Math.max(isPolygon ? count : count - 1, 0)];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = mAlignment.DistanceBetweenPoint3d(p[i], p[(i + 1) % count]);
        }
        return lengths;
    }

    /**
     * @return area in square metres of the polygon on the plane
     */
    public synchronized double getPolygonArea(double[][] points, int count) {
        Point3[] p = onPlane(mAlignment, mPlaneNormal, points, count);
        Point3 sum = new Point3();
        for (int i = 0; i < count; i++) {
            Point3 c = p[i].cross(p[(i + 1) % count]);
            sum = new Point3(sum.x + c.x, sum.y + c.y, sum.z + c.z);
        }
        return Math.sqrt(sum.dot(sum)) / 2;
    }

    /**
     * Squares a polygon up on the plane: each edge within the given number of degrees of the
     * alignment's width or height direction is turned onto it by moving its end point.
     *
     * @return the points as JSON [[x,y],...] in picture pixels
     */
    public synchronized String calculatePolygonWonking(double[][] points, int count, int wonking) {
        Point3 origin = mAlignmentCorners[0];
        Point3 u = unit(sub(mAlignmentCorners[1], origin));
        Point3 side = sub(mAlignmentCorners[3], origin);
        Point3 v = unit(sub(side, scale(u, side.dot(u))));
        Point3[] p = onPlane(mAlignment, mPlaneNormal, points, count);
        double[] a = new double[count];
        double[] b = new double[count];
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            a[i] = sub(p[i], origin).dot(u);
            b[i] = sub(p[i], origin).dot(v);
            if (i > 0) {
                double angle = Math.toDegrees(Math.atan2(Math.abs(b[i] - b[i - 1]), Math.abs(a[i] - a[i - 1])));
                if (angle < wonking) {
                    b[i] = b[i - 1];
                } else if (angle > 90 - wonking) {
                    a[i] = a[i - 1];
                }
            }
            Point3 q = new Point3(origin.x + a[i] * u.x + b[i] * v.x, origin.y + a[i] * u.y + b[i] * v.y,
                    origin.z + a[i] * u.z + b[i] * v.z);
            double[] xy = toPicture(q);
            json.append(i > 0 ? "," : "").append('[').append(xy[0]).append(',').append(xy[1]).append(']');
        }
        return json.append(']').toString();
    }

    private FacadeAlignment alignmentFor(double[][] quad, double laserDistance) {
        int[] corners = new int[8];
        for (int i = 0; i < 4; i++) {
            corners[i * 2] = (int) Math.round(quad[i][0]);
            corners[i * 2 + 1] = (int) Math.round(quad[i][1]);
        }
        return new FacadeAlignment(corners, mHorizontalViewAngle, mVerticalViewAngle,
                (int) mCoordinateConverter.GetImageWidth(), (int) mCoordinateConverter.GetImageHeight(), 0, laserDistance);
    }

    /**
     * Where the view rays through the picture points meet the plane (camera coordinates, metres).
     */
    private Point3[] onPlane(FacadeAlignment alignment, Point3 normal, double[][] points, int count) {
        Point3[] result = new Point3[count];
        for (int i = 0; i < count; i++) {
            Point p = mCoordinateConverter.calibrateToImagePlane(new Point(points[i][0], points[i][1]));
            result[i] = alignment.LinePlaneIntersection(new Point3(0, 0, 0),
                    new Point3(p.x, p.y, mCoordinateConverter.GetFocalLength()), normal);
        }
        return result;
    }

    private double[] toPicture(Point3 q) {
        double f = mCoordinateConverter.GetFocalLength();
        Point p = mCoordinateConverter.ImagePlantToCalibrated(new Point(f * q.x / q.z, f * q.y / q.z));
        return new double[]{p.x, p.y};
    }

    private static Point3 along(Point3 from, Point3 to, double t) {
        return new Point3(from.x + t * (to.x - from.x), from.y + t * (to.y - from.y), from.z + t * (to.z - from.z));
    }

    private static Point3 sub(Point3 a, Point3 b) {
        return new Point3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    private static Point3 scale(Point3 a, double k) {
        return new Point3(a.x * k, a.y * k, a.z * k);
    }

    private static Point3 unit(Point3 a) {
        return scale(a, 1 / Math.sqrt(a.dot(a)));
    }

    // ------------------------------------------------------------------------------------------
    // Point to point: quaternions {i, j, k, w} turn device axes into world axes (east, north, up),
    // as the rotation-vector sensor gives them; the laser looks along the device's -z.
    // ------------------------------------------------------------------------------------------

    /**
     * Puts the laser points A (orientation q0, range r0) and B (q1, r1) in world coordinates around
     * the turning point and fills the result: A to B distance, its horizontal and vertical (B above
     * A positive) parts, the gradient (degrees above the horizontal) and the azimuth (degrees
     * clockwise from north) of the way from A to B.
     */
    public void calculatePointToPointResult(PointToPointResult result,
                                            double[] q0, double[] q1, double r0, double r1) {
        double[] a = laserDirection(q0);
        double[] b = laserDirection(q1);
        for (int i = 0; i < 3; i++) {
            a[i] *= r0;
            b[i] *= r1;
        }
        double east = b[0] - a[0];
        double north = b[1] - a[1];
        double up = b[2] - a[2];
        double horizontal = Math.sqrt(east * east + north * north);
        result.pointA = a;
        result.pointB = b;
        result.pointToPointDistance = Math.sqrt(horizontal * horizontal + up * up);
        result.horizontalDistance = horizontal;
        result.verticalDistance = up;
        result.gradient = Math.toDegrees(Math.atan2(up, horizontal));
        result.azimuth = normaliseDegrees360(Math.toDegrees(Math.atan2(east, north)));
    }

    /**
     * @return q turned further by the small rotation (radians) about the device's x, y and z axes
     */
    public double[] addAxisAnglesToQuaternion(double[] q, double angleX, double angleY, double angleZ) {
        double angle = Math.sqrt(angleX * angleX + angleY * angleY + angleZ * angleZ);
        if (angle == 0) {
            return q.clone();
        }
        double s = Math.sin(angle / 2) / angle;
        double[] d = {angleX * s, angleY * s, angleZ * s, Math.cos(angle / 2)};
        // q * d: the turn is about the device axes, so it applies before q
        double[] r = {
                q[3] * d[0] + q[0] * d[3] + q[1] * d[2] - q[2] * d[1],
                q[3] * d[1] - q[0] * d[2] + q[1] * d[3] + q[2] * d[0],
                q[3] * d[2] + q[0] * d[1] - q[1] * d[0] + q[2] * d[3],
                q[3] * d[3] - q[0] * d[0] - q[1] * d[1] - q[2] * d[2]};
        double norm = Math.sqrt(r[0] * r[0] + r[1] * r[1] + r[2] * r[2] + r[3] * r[3]);
        for (int i = 0; i < 4; i++) {
            r[i] /= norm;
        }
        return r;
    }

    /**
     * @return the world direction of the device's -z axis for the orientation q {i, j, k, w}
     */
    private static double[] laserDirection(double[] q) {
        double x = q[0], y = q[1], z = q[2], w = q[3];
        // Minus the third column of the rotation matrix of q
        return new double[]{-2 * (x * z + w * y), -2 * (y * z - w * x), -(1 - 2 * (x * x + y * y))};
    }

    // ------------------------------------------------------------------------------------------
    // Vector helpers
    // ------------------------------------------------------------------------------------------

    private static double[] cross(double[] a, double[] b) {
        return new double[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double[] normalise(double[] v) {
        double length = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        for (int i = 0; i < 3; i++) {
            v[i] /= length;
        }
        return v;
    }

    private static double normaliseDegrees360(double degrees) {
        double d = degrees % 360;
        return d < 0 ? d + 360 : d;
    }

    private static double normaliseDegrees180(double degrees) {
        double d = normaliseDegrees360(degrees);
        return d > 180 ? d - 360 : d;
    }
}
