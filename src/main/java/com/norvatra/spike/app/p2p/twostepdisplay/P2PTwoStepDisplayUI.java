/*
 * Callbacks the presenter uses to push raw measurement values, two step images and a title to its
 * view.
 */
package com.norvatra.spike.app.p2p.twostepdisplay;

import android.graphics.Bitmap;

public interface P2PTwoStepDisplayUI {
    void setP2PDistanceAndGradient(double displayedMeasurement, double horizontalMeasurement, double verticalMeasurement, double angle);

    void setStep1Image(Bitmap image);

    void setStep2Image(Bitmap image);

    void setTitle(String title);
}
