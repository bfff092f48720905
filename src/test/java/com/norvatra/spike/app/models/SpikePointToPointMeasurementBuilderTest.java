package com.norvatra.spike.app.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.norvatra.spike.app.models.math.Quaternion;

import org.junit.Test;

/**
 * Point A: the laser looks east, 30° up, 10 m. The gyro then turns the device 60° down about its
 * own x axis (which points south), so point B lies east, 30° down, 20 m. With the 0.35 m arm the
 * ranges are 10.35 and 20.35 m.
 */
public class SpikePointToPointMeasurementBuilderTest {

    private static final double COS30 = Math.sqrt(3) / 2;
    /** Turned 120° about east-west (from lying flat), then 90° clockwise about up. */
    private static final Quaternion START =
            new Quaternion(Math.sqrt(6) / 4, -Math.sqrt(6) / 4, -Math.sqrt(2) / 4, Math.sqrt(2) / 4);

    @Test
    public void knownOrientationsAndDistancesGiveDistanceHorizontalVerticalAndGrade() {
        SpikePointToPointMeasurementBuilder builder = new SpikePointToPointMeasurementBuilder(START);
        long t = 1_000_000_000L;
        builder.onGyroUpdate(t, 0, 0, 0);
        for (int i = 1; i <= 10; i++) {
            // -60°/s for ten steps of 100 ms
            builder.onGyroUpdate(t + i * 100_000_000L, (float) (-Math.PI / 3), 0, 0);
        }

        PointToPointResult result = builder.calculate(10, 20, 0.35);

        assertArrayEquals(new double[]{10.35 * COS30, 0, 10.35 / 2}, result.pointA, 1e-4);
        assertArrayEquals(new double[]{20.35 * COS30, 0, -20.35 / 2}, result.pointB, 1e-4);
        assertEquals(10 * COS30, result.horizontalDistance, 1e-4);
        assertEquals(-15.35, result.verticalDistance, 1e-4);
        assertEquals(Math.hypot(10 * COS30, 15.35), result.pointToPointDistance, 1e-4);
        assertEquals(Math.toDegrees(Math.atan2(-15.35, 10 * COS30)), result.gradient, 1e-3);
        assertEquals(90, result.azimuth, 1e-3);

        SpikePointToPointMeasurement measurement = builder.build("a", "b");
        assertEquals(result.pointToPointDistance, measurement.getPointToPointDistance(), 0);
    }

    @Test
    public void gyroStepsThatAreNotWholeMillisecondsCountInFull() {
        // The same turn from a 60 Hz gyro: steps of 16.67 ms
        SpikePointToPointMeasurementBuilder builder = new SpikePointToPointMeasurementBuilder(START);
        long t = 1_000_000_000L;
        builder.onGyroUpdate(t, 0, 0, 0);
        for (int i = 1; i <= 60; i++) {
            builder.onGyroUpdate(t + i * 1_000_000_000L / 60, (float) (-Math.PI / 3), 0, 0);
        }

        assertEquals(Math.hypot(10 * COS30, 15.35), builder.calculate(10, 20, 0.35).pointToPointDistance, 1e-4);
    }
}
