package com.norvatra.ikecamera.viewangles;

import android.hardware.Camera;

/**
 * View angles of the legacy camera for the current parameters, as the camera reports them.
 */
public class CameraViewAngleHelper {

    public SimpleIkeViewAngles getCalibratedFocalLength(String model, Camera.Parameters parameters) {
        return new SimpleIkeViewAngles(parameters.getHorizontalViewAngle(), parameters.getVerticalViewAngle());
    }
}
