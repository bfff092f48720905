/*
 * Callbacks a review presenter uses to show the two step images, the measurements and the title,
 * to ask for discard confirmation, and to close with a save result.
 */
package com.norvatra.spike.app.p2p.review;

import android.graphics.Bitmap;

public interface P2PReviewUI {
    void setStep1Image(final Bitmap image);
    void setStep2Image(final Bitmap image);
    void setPointToPointDetails(final double pointToPointDistance, final double horizontalDistance, final double verticalDistance, final double gradient);
    void showDiscardCaptureConfirmation();
    void finishWithSaveResult(final boolean wasSuccessful);
    void setTitle(final int resId);
}
