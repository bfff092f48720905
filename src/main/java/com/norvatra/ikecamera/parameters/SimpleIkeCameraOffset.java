package com.norvatra.ikecamera.parameters;

/**
 * Fixed offset of the camera's optical center from the center of the photo, in pixels.
 */
public class SimpleIkeCameraOffset implements IkeCameraOffset {

    private final int offsetX;
    private final int offsetY;

    public SimpleIkeCameraOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public int getOffsetX() {
        return offsetX;
    }

    @Override
    public int getOffsetY() {
        return offsetY;
    }
}
