package com.norvatra.ikecamera.parameters;

/**
 * Offset of the camera's optical center from the center of the photo, in pixels.
 */
public interface IkeCameraOffset {

    /**
     * The horizontal offset of the optical center from the center of the photo.
     *
     * @return the X offset in pixels
     */
    int getOffsetX();

    /**
     * The vertical offset of the optical center from the center of the photo.
     *
     * @return the Y offset in pixels
     */
    int getOffsetY();

}
