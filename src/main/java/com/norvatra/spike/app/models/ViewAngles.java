/*
 * Immutable pair of horizontal and vertical view angles, set once in the constructor and only read
 * afterwards.
 */
package com.norvatra.spike.app.models;

public class ViewAngles {

    private final double mHorizontalViewAngle;
    private final double mVerticalViewAngle;

    public ViewAngles(double horizontalViewAngle, double verticalViewAngle) {
        mHorizontalViewAngle = horizontalViewAngle;
        mVerticalViewAngle = verticalViewAngle;
    }

    public double getHorizontalViewAngle() {
        return mHorizontalViewAngle;
    }

    public double getVerticalViewAngle() {
        return mVerticalViewAngle;
    }
}
