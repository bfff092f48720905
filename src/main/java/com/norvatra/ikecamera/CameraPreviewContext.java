/*
 * Lets a preview ask its surroundings for a stored offset value.
 */
package com.norvatra.ikecamera;

import com.norvatra.ikecamera.parameters.IkeCameraOffset;

public interface CameraPreviewContext {

    IkeCameraOffset loadOffset();
}
