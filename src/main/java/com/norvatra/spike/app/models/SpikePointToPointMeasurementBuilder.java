/*
 * Tracks how the device turns between two points and turns that into a point-to-point measurement.
 * The sensor orientation quaternion is copied into two arrays: one stays fixed, and onGyroUpdate
 * updates the other by integrating gyroscope rates through the native helper. calculate passes
 * both orientations and the two heights to the native helper, which fills a PointToPointResult.
 * build then copies that result into a SpikePointToPointMeasurement, so calculate must run before
 * build.
 */
package com.norvatra.spike.app.models;

import com.norvatra.spike.app.models.math.Quaternion;
import com.norvatra.spike.app.utils.JNIHelper;

import java.util.concurrent.TimeUnit;

public class SpikePointToPointMeasurementBuilder {

    private static final String TAG = SpikePointToPointMeasurementBuilder.class.getSimpleName();

    /**
     * Zero means no gyroscope sample has been seen yet; the first sample only sets this value.
     */
    private long lastGyroUpdateTimestamp = 0;

    private double[] initialOrientation;
    private double[] rotation;
    private PointToPointResult pointToPointResult;

    /**
     * Clones both orientation arrays, but the timestamp starts at 0 and the result is unset. The
     * copy therefore skips its first gyro sample and needs its own calculate before build.
     */
    public SpikePointToPointMeasurementBuilder(SpikePointToPointMeasurementBuilder pointToPoint) {
        this.rotation = pointToPoint.rotation.clone();
        this.initialOrientation = pointToPoint.initialOrientation.clone();
    }

    public SpikePointToPointMeasurementBuilder(Quaternion sensorOrientation) {
        // Components are stored in the order i, j, k, w, and both arrays start with the same
        // values.
        initialOrientation = new double[]{
                sensorOrientation.i(),
                sensorOrientation.j(),
                sensorOrientation.k(),
                sensorOrientation.w()
        };
        rotation = new double[]{
                sensorOrientation.i(),
                sensorOrientation.j(),
                sensorOrientation.k(),
                sensorOrientation.w()
        };
    }

    /**
     * Reads pointToPointResult, which stays null until calculate has run.
     */
    public SpikePointToPointMeasurement build(String stepId1, String stepId2) {
        return new SpikePointToPointMeasurement(
                stepId1,
                stepId2,
                pointToPointResult.gradient,
                pointToPointResult.azimuth,
                pointToPointResult.verticalDistance,
                pointToPointResult.horizontalDistance,
                pointToPointResult.pointToPointDistance
        );
    }

    /**
     * Camera height is added to both altitudes, e.g. altitudes 100 and 103 with a camera height of
     * 1.5 pass 101.5 and 104.5.
     */
    public PointToPointResult calculate(double altitude1, double altitude2, double cameraHeight) {
        pointToPointResult = new PointToPointResult();
        JNIHelper.getInstance().calculatePointToPointResult(
                pointToPointResult,
                initialOrientation,
                rotation,
                altitude1 + cameraHeight,
                altitude2 + cameraHeight
        );
        return pointToPointResult;
    }

    public void onGyroUpdate(long timestamp, float omegaX, float omegaY, float omegaZ) {
        if (lastGyroUpdateTimestamp == 0) {
            lastGyroUpdateTimestamp = timestamp;
        } else {
            // Nanoseconds are converted to fractional milliseconds before dividing, e.g. 16,900,000 ns
            // gives 0.0169 s.
            double msPassed = (timestamp - lastGyroUpdateTimestamp) / (double) TimeUnit.MILLISECONDS.toNanos(1);
            double secondsPassed = msPassed / 1000;
            lastGyroUpdateTimestamp = timestamp;

            double x = 0;
            double y = 0;
            double z = 0;

            // x, y and z are fixed at zero, so each angle is the rate times the elapsed seconds,
            // e.g. 0.5 over 0.0169 s gives 0.00845.
            double angleX = (omegaX - x) * secondsPassed;
            double angleY = (omegaY - y) * secondsPassed;
            double angleZ = (omegaZ - z) * secondsPassed;

            // The helper's result replaces the stored rotation array.
            rotation = JNIHelper.getInstance().addAxisAnglesToQuaternion(
                    rotation, angleX, angleY, angleZ
            );
        }
    }

    public PointToPointResult getResult() {
        return pointToPointResult;
    }
}
