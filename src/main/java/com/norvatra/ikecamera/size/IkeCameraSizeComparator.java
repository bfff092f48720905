/*
 * Orders sizes ascending by pixel area, computed in long so products beyond int range still
 * compare correctly; equal areas compare as 0 whatever the shape.
 */
package com.norvatra.ikecamera.size;

import java.util.Comparator;

public class IkeCameraSizeComparator implements Comparator<IkeCameraSize> {

    @Override
    public int compare(IkeCameraSize o1, IkeCameraSize o2) {
        return Long.signum((long) o1.getWidth() * o1.getHeight() - (long) o2.getWidth() * o2.getHeight());
    }

}
