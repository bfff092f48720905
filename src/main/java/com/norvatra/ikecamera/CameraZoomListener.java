/*
 * Receives new zoom values and touch events related to zooming.
 */
package com.norvatra.ikecamera;

import android.view.MotionEvent;

public interface CameraZoomListener {

    void onZoomUpdated(int newZoomValue);

    void onZoomTouchEvent(MotionEvent motionEvent);
}
