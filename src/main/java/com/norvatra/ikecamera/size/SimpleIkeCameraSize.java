/*
 * Immutable width-and-height value holding the size arithmetic used by the selection code: strict
 * area comparison, an aspect-ratio test that reduces both sides by their greatest common divisor
 * and ignores orientation, and a filter keeping sizes whose area does not exceed its own.
 */
package com.norvatra.ikecamera.size;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SimpleIkeCameraSize implements IkeCameraSize {

    private static final String TAG = SimpleIkeCameraSize.class.getSimpleName();

    private final int width;
    private final int height;

    public SimpleIkeCameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public boolean largerThan(IkeCameraSize otherSize) {
        // Area only and strictly greater: 1000x10 beats 90x100 (10,000 against 9,000), and equal
        // areas give false.
        Long thisSize = new Long(height) * new Long(width);
        Long thatSize = new Long(otherSize.getHeight()) * new Long(otherSize.getWidth());
        return thisSize > thatSize;
    }

    @Override
    public boolean hasAspectRatioInAnyOrientation(int longSide, int shortSide) {

        // Both zero is rejected because their gcd is 0 and would become the divisor; with one side
        // zero the gcd is the other side, giving 1:0.
        if (width == 0 && height == 0) {
            return false;
        }

        // finding Greatest Common Divisor
        BigInteger gcd = BigInteger.valueOf(height).gcd(BigInteger.valueOf(width));
        int gcdInt = gcd.intValue();

        int ratioLongSide = Math.max(height, width) / gcdInt;
        int ratioShortSide = Math.min(height, width) / gcdInt;

        // Arguments must be in lowest terms, longer side first: 8 and 6 never match.
        return ratioLongSide == longSide && ratioShortSide == shortSide;
    }

    @Override
    public boolean is4by3() {
        return hasAspectRatioInAnyOrientation(4, 3);
    }

    /**
     * Finds the sizes no larger than this, sorted from smallest to largest.
     *
     * @param sizes - options
     * @return sorted sublist
     */
    @Override
    public List<IkeCameraSize> findSortedSizesNotLargerIn(List<IkeCameraSize> sizes) {
        List<IkeCameraSize> result = new ArrayList<>();

        // Null yields an empty list here, unlike ImageSizeManager.findSizesNotLargerThan, which
        // returns null.
        if (sizes == null) {
            return result; // empty list
        }

        Comparator<IkeCameraSize> comparator = new IkeCameraSizeComparator();
        for (IkeCameraSize curSize : sizes) {
            // Equal area counts as fitting whatever the shape: 1200x1200 stays under a 1600x900
            // bound, both being 1,440,000.
            if (comparator.compare(curSize, this) <= 0) {
                result.add(curSize);
            }
        }

        List<IkeCameraSize> sorted = new ArrayList<>();
        sorted.addAll(result);

        Collections.sort(sorted, comparator);

        return sorted;
    }

    @Override
    public String toString() {
        return "w:" + width + " h:" + height;
    }

}
