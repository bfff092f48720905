/*
 * Calls the presenter makes on its screen, in addition to the share operations inherited from
 * GalleryShareUI.
 */
package com.norvatra.spike.app.captures.p2p;

import com.norvatra.spike.app.gallery.GalleryShareUI;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

public interface P2PFromLastCaptureUI extends GalleryShareUI {
    void showPointToPointListForCaptureDescriptor(SpikeCaptureDescriptor captureDescriptor);

    void setTitle(int titleId);

    void finishWithoutResult();
}
