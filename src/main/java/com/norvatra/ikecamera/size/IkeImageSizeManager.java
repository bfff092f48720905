/*
 * Picks the largest 4:3 supported size, optionally capped by a frame size, for Camera and camera2
 * lists.
 */
package com.norvatra.ikecamera.size;

import android.hardware.Camera;
import android.util.Size;

import java.util.List;

public interface IkeImageSizeManager {

    Camera.Size getBiggest4X3CameraSize(List<Camera.Size> supportedSizes, IkeCameraSize geoFrameSize);

    Size getBiggest4X3Camera2Size(List<Size> supportedSizes, IkeCameraSize geoFrameSize);

}
