/*
 * Receives the previous and the new offset values together, so both can be compared.
 */
package com.norvatra.ikecamera;

import com.norvatra.ikecamera.parameters.IkeCameraOffset;

public interface CameraOffsetListener {

    void onOffsetsUpdated(
            IkeCameraOffset oldOffsets,
            IkeCameraOffset newOffsets);
}
