package com.norvatra.spike.app.models;

import com.norvatra.ikecamera.parameters.SimpleIkeCameraOffset;

/**
 * The camera offset stored with a capture; the same offset the camera preview reports.
 */
public class CameraOffset extends SimpleIkeCameraOffset {

    public CameraOffset(int offsetX, int offsetY) {
        super(offsetX, offsetY);
    }
}
