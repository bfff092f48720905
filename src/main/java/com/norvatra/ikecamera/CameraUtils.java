/*
 * Static helpers that round a float rectangle into an integer one in place and bound an int to a
 * range.
 */
package com.norvatra.ikecamera;

import android.graphics.Rect;
import android.graphics.RectF;

public class CameraUtils {

    /**
     * Math.round rounds halves upward, so 1.5 becomes 2 and -1.5 becomes -1.
     */
    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left   = Math.round( rectF.left  );
        rect.top    = Math.round( rectF.top   );
        rect.right  = Math.round( rectF.right );
        rect.bottom = Math.round( rectF.bottom);
    }

    /**
     * Examples: clamp(5, 0, 3) gives 3 and clamp(-2, 0, 3) gives 0.
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }
}
