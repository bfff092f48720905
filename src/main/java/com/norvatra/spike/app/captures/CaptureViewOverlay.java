/*
 * Contract for overlays that turn to match the device orientation, given an angle, a pivot offset
 * and an animation duration.
 */
package com.norvatra.spike.app.captures;

import com.norvatra.spike.app.utils.DeviceOrientationListener;

public interface CaptureViewOverlay {

    public void rotateViewForDeviceOrientation(DeviceOrientationListener.DeviceOrientation orientation, int degrees, int pivotOffset, int durationMs);

}
