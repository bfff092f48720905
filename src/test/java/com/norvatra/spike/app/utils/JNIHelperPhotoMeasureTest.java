/*
 * Runs JNIHelper's photo-measure geometry on a pinhole model. setUp fixes image size and angle,
 * and each test sets an alignment quad with its laser distance before asking for sizes, area, grid
 * points or a straightened polygon. The results are compared with values worked out by hand from
 * F. The helper is a shared instance, so every test sets its own quad first.
 */
package com.norvatra.spike.app.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

/**
 * Photo-measure geometry: a 1000 x 800 picture with a 60° horizontal angle of view (focal length
 * 866.03 px) and the laser at 5 m, so on a plane facing the camera 1 px is 5 / 866.03 m.
 */
public class JNIHelperPhotoMeasureTest {

    /**
     * Focal length in pixels: half the width, 500, over tan 30°, about 866.03.
     */
    private static final double F = 500 / Math.tan(Math.toRadians(30));
    /**
     * A 600 × 300 px rectangle centred on the image centre (500, 400).
     */
    private static final double[][] QUAD = {{200, 300}, {800, 300}, {800, 600}, {200, 600}};

    private final JNIHelper mHelper = JNIHelper.getInstance();

    @Before
    public void setUp() {
        // Set again before each test because getInstance returns a shared helper.
        mHelper.setCoordinateConverter(1000, 800, 60, 50);
    }

    @Test
    public void knownQuadAndDistanceGiveWidthHeightEdgesAndArea() {
        mHelper.setAlignmentQuadPoints(QUAD, 4, 5);
        // 600 px × 5 m / 866.03 ≈ 3.464 m wide; 300 px gives ≈ 1.732 m high.
        double width = 600 * 5 / F;
        double height = 300 * 5 / F;

        assertArrayEquals(new double[]{width, height}, mHelper.CalculateWidthAndHeightmpc(QUAD, 4, 5), 1e-4);
        // A closed quad gives its four edges in order: top, right, bottom, left. The open
        // two-point line below gives one length, its diagonal.
        assertArrayEquals(new double[]{width, height, width, height}, mHelper.getPolygonDimensions(QUAD, 4, true), 1e-4);
        double[][] line = {{200, 300}, {800, 600}};
        assertArrayEquals(new double[]{Math.hypot(width, height)}, mHelper.getPolygonDimensions(line, 2, false), 1e-4);
        // 600 · 300 · 25 / F², with F² = 750000, is exactly 6 m².
        assertEquals(6.0, mHelper.getPolygonArea(QUAD, 4), 1e-4);
    }

    @Test
    public void quadOnTurnedPlaneMeasuresTheRealRectangle() {
        // A 2.5 m x 1.4 m rectangle on a wall turned 30° about the vertical, 5 m away at the centre
        double[][] quad = {project(-1, -0.8), project(1.5, -0.8), project(1.5, 0.6), project(-1, 0.6)};
        // Perspective shrinks the far right side on screen, and the helper must undo that to get
        // 2.5 × 1.4 m; hence the looser tolerances.
        mHelper.setAlignmentQuadPoints(quad, 4, 5);

        assertArrayEquals(new double[]{2.5, 1.4}, mHelper.CalculateWidthAndHeightmpc(quad, 4, 5), 0.02);
        // 2.5 × 1.4 = 3.5 m².
        assertEquals(3.5, mHelper.getPolygonArea(quad, 4), 0.03);
    }

    @Test
    public void alignmentGridMeetsTheTopEdgeEveryMetre() {
        mHelper.setAlignmentQuadPoints(QUAD, 4, 5);
        double[] wh = mHelper.CalculateWidthAndHeightmpc(QUAD, 4, 5);

        // A top edge 3.464 m wide has marks at 1, 2 and 3 m, hence three points. Each is F/5 ≈
        // 173.2 px further from x = 200; the first is at about 373.2.
        double[][] top = (double[][]) mHelper.CalculateLineArray(wh[0], wh[1], 0);

        assertEquals(3, top.length);
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(new double[]{200 + (i + 1) * F / 5, 300}, top[i], 1e-2);
        }
    }

    @Test
    public void wonkingStraightensAnEdgeNearlyAlongTheWall() throws Exception {
        mHelper.setAlignmentQuadPoints(QUAD, 4, 5);
        // Vertex 1 sits 5 px below the top line; vertex 3 is moved in to (300, 500).
        double[][] polygon = {{200, 300}, {800, 305}, {800, 600}, {300, 500}};

        JSONArray adjusted = new JSONArray(mHelper.calculatePolygonWonking(polygon, 4, 3));

        // Vertex 1's y of 305 is pulled to 300 so the top edge is level; vertex 2 keeps x = 800
        // and vertex 3 keeps y = 500.
        assertEquals(300, adjusted.getJSONArray(1).getDouble(1), 0.01);
        assertEquals(800, adjusted.getJSONArray(2).getDouble(0), 0.01);
        assertEquals(500, adjusted.getJSONArray(3).getDouble(1), 0.01);
    }

    /**
     * Places wall point (s, t) in camera space and projects it as centre + F·coord/z. For s = 1.5:
     * x = 1.299, z = 5.75, pixel x ≈ 500 + 866.03 · 0.2259 ≈ 695.7.
     */
    private static double[] project(double s, double t) {
        double x = s * Math.cos(Math.toRadians(30));
        double z = 5 + s * Math.sin(Math.toRadians(30));
        return new double[]{500 + F * x / z, 400 + F * t / z};
    }
}
