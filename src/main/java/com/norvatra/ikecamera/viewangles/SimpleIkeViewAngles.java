package com.norvatra.ikecamera.viewangles;

public class SimpleIkeViewAngles implements IkeViewAngles {
    private final double mHorizontalViewAngle;
    private final double mVerticalViewAngle;

    public SimpleIkeViewAngles(double horizontalViewAngle, double verticalViewAngle) {
        mHorizontalViewAngle = horizontalViewAngle;
        mVerticalViewAngle = verticalViewAngle;
    }

    @Override
    public double getHorizontalViewAngleInDegrees() {
        return mHorizontalViewAngle;
    }

    @Override
    public double getVerticalViewAngleInDegrees() {
        return mVerticalViewAngle;
    }

    @Override
    public String toString() {
        return "SimpleIkeViewAngles{h=" + mHorizontalViewAngle + ", v=" + mVerticalViewAngle + '}';
    }
}
