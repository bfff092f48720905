/*
 * Contract for a view that marks a given focal point on screen.
 */
package com.norvatra.ikecamera.autofocus;

import android.graphics.Point;

public interface AutoFocusIndicatorView {

    void drawOnPoint(Point focalPoint);

}
