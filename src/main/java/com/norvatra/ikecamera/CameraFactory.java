/*
 * Hands out a new CameraWrapper, which opens a camera while being constructed.
 */
package com.norvatra.ikecamera;

public class CameraFactory {
    public CameraWrapper getOpenCamera() {
        return new CameraWrapper();
    }
}
