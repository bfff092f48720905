/*
 * Derives focal lengths from a camera's view angles in degrees and its sensor dimensions with the
 * pinhole relation, computing both once in the constructor; results take the unit of the sensor
 * dimensions.
 */
package com.norvatra.ikecamera.focallength;

public class CalculatedIkeFocalLength implements IkeFocalLength {
    private final double largestFocalLength;
    private final double shortestFocalLength;

    public CalculatedIkeFocalLength(double angleHorizontal, double angleVertical, double sensorWidth, double sensorHeight) {
        double largestDimension = Math.max(sensorHeight, sensorWidth);
        double shortestDimension = Math.min(sensorHeight, sensorWidth);

        // The larger angle is paired with the larger dimension, so passing width and height
        // swapped gives the same results.
        double largestAngleRadians = Math.toRadians(Math.max(angleVertical, angleHorizontal));
        double shortestAngleRadians = Math.toRadians(Math.min(angleVertical, angleHorizontal));

        // half the dimension over the tangent of half the view angle
        largestFocalLength = (largestDimension / 2.0) / Math.tan(largestAngleRadians / 2.0);
        // For example, a sensor 4 wide seeing 90 degrees gives 2 / tan(45°) = 2.
        shortestFocalLength = (shortestDimension / 2.0) / Math.tan(shortestAngleRadians / 2.0);
    }

    @Override
    public double getLargestFocalLength() {
        return largestFocalLength;
    }

    @Override
    public double getShortestFocalLength() {
        return shortestFocalLength;
    }

    @Override
    public double getAverageFocalLength() {
        return (getLargestFocalLength() + getShortestFocalLength()) / 2.0;
    }

    @Override
    public String toString() {
        return "CalculatedIkeFocalLength{largest=" + largestFocalLength + ", shortest=" + shortestFocalLength + '}';
    }

}
