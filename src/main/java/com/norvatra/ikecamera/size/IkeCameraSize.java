/*
 * A width-by-height size that compares by area, tests aspect ratio either way, and filters lists
 * using itself as bound.
 */
package com.norvatra.ikecamera.size;

import java.util.List;

public interface IkeCameraSize {

    List<IkeCameraSize> findSortedSizesNotLargerIn(List<IkeCameraSize> sizes);

    int getWidth();
    int getHeight();

    boolean largerThan(IkeCameraSize size);

    boolean hasAspectRatioInAnyOrientation(int longSide, int shortSide);
    boolean is4by3();

    String toString();
}
