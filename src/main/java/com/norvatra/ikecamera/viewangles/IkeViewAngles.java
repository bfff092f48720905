package com.norvatra.ikecamera.viewangles;

/**
 * The camera's horizontal and vertical angles of view.
 */
public interface IkeViewAngles {

    double getHorizontalViewAngleInDegrees();

    double getVerticalViewAngleInDegrees();
}
