/*
 * Picks a capture size for the old Camera API or camera2 by wrapping the supported sizes as
 * SimpleIkeCameraSize, keeping only 4:3 ones, dropping any whose area exceeds the frame size when
 * one is given, and taking the largest by area. The winner is mapped back to the caller's list
 * element by exact width and height; when nothing qualifies, the first supported size is returned.
 */
package com.norvatra.ikecamera.size;

import android.hardware.Camera;
import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the best image size, by looking at the largest GeoTIFF size and the available Camera sizes.
 */
public class ImageSizeManager implements IkeImageSizeManager {

    private static final String TAG = ImageSizeManager.class.getSimpleName();

    /**
     * supportedSizes must be non-empty, since element 0 is read up front and kept when
     * findBiggest4by3 finds no fitting 4:3 size.
     */
    @Override
    public Camera.Size getBiggest4X3CameraSize(List<Camera.Size> supportedSizes, IkeCameraSize geoFrameSize) {

        // let's start with the most obvious
        Camera.Size biggest4X3Size = supportedSizes.get(0);

        // see if we can improve on that
        biggest4X3Size = findBiggest4by3(supportedSizes, biggest4X3Size, geoFrameSize);

        return biggest4X3Size;
    }

    /**
     * With [1920x1080, 4000x3000, 640x480] and a 2000x1500 frame the result is 640x480, while a
     * null frame gives 4000x3000; an empty list throws when element 0 is read.
     */
    @Override
    public Size getBiggest4X3Camera2Size(List<Size> supportedSizes, IkeCameraSize geoFrameSize) {
        // As in the Camera version, the first supported size is the fallback when no size
        // qualifies.
        if (geoFrameSize != null) {
            // with GeoTIFF involved
            IkeCameraSize biggest4X3GeoTiffSize = findBiggest4X3NotLargerThan(geoFrameSize,
                    sizesToIkeCameraSizeList(supportedSizes));
            if (biggest4X3GeoTiffSize == null) {
                return supportedSizes.get(0);
            }
            // The candidate was built from this same list, so an element with equal width and
            // height is always found and the caller gets back its own Size object.
            return findMatchingSize(supportedSizes, biggest4X3GeoTiffSize);
        }

        // without GeoTIFF involved

        IkeCameraSize biggest4by3Size = findBiggestIn(findSorted4X3SizesIn(sizesToIkeCameraSizeList(supportedSizes)));
        if (biggest4by3Size == null) {
            return supportedSizes.get(0);
        }
        return findMatchingSize(supportedSizes, biggest4by3Size);
    }

    /**
     * Finds the biggest 4-by-3 size available.
     *
     * @param supportedSizes - for this Camera
     * @param biggest4X3Size - returned when no 4-by-3 size is found
     * @return the best we can find
     */
    protected Camera.Size findBiggest4by3(List<Camera.Size> supportedSizes, Camera.Size biggest4X3Size, IkeCameraSize geoFrameSize) {
        List<IkeCameraSize> bounded4by3;
        // Here the area filter runs before the 4:3 filter, the reverse of the camera2 path; both
        // orders keep the same sizes.
        if (geoFrameSize != null) {
            // honoring the GeoTIFF size
            List<IkeCameraSize> ikeSizes = cameraSizesToIkeCameraSizeList(supportedSizes);
            List<IkeCameraSize> sizesNotLargerThanFrame = findSizesNotLargerThan(geoFrameSize, ikeSizes);
            bounded4by3 = findSorted4X3SizesIn(sizesNotLargerThanFrame);
        } else {
            // ignoring the GeoTIFF size
            bounded4by3 = findSorted4X3SizesIn(cameraSizesToIkeCameraSizeList(supportedSizes));
        }

        // Non-empty means some 4:3 size fits, and the lookup succeeds because each candidate came
        // from supportedSizes.
        if (!bounded4by3.isEmpty()) {
            return findMatchingCameraSize(supportedSizes, findBiggestIn(bounded4by3));
        }
        return biggest4X3Size;
    }

    /**
     * One wrapper per element in the same order, duplicates included.
     */
    protected List<IkeCameraSize> cameraSizesToIkeCameraSizeList(List<Camera.Size> supportedSizes) {
        List<IkeCameraSize> resultList = new ArrayList<>();
        for (Camera.Size size : supportedSizes) {
            resultList.add(new SimpleIkeCameraSize(size.width, size.height));
        }
        return resultList;
    }

    /**
     * Linear scan returning the first element with the same width and height, so duplicates
     * resolve to the earliest; null if none matches.
     */
    protected Camera.Size findMatchingCameraSize(List<Camera.Size> supportedSizes, IkeCameraSize size) {
        for (Camera.Size supportedSize : supportedSizes) {
            if (supportedSize.height == size.getHeight() &&
                    supportedSize.width == size.getWidth()) {
                return supportedSize;
            }
        }
        return null;
    }

    protected IkeCameraSize convertFromCameraSize(Camera.Size size) {
        if (size == null) {
            return null;
        }
        return new SimpleIkeCameraSize(size.width, size.height);
    }

    protected Size findMatchingSize(List<Size> sizeList, IkeCameraSize size) {
        for (Size s : sizeList) {
            if (s.getHeight() == size.getHeight() && s.getWidth() == size.getWidth()) {
                return s;
            }
        }
        return null;
    }

    protected List<IkeCameraSize> sizesToIkeCameraSizeList(List<Size> sizeList) {
        List<IkeCameraSize> resultList = new ArrayList<>();
        for (Size size : sizeList) {
            resultList.add(new SimpleIkeCameraSize(size.getWidth(), size.getHeight()));
        }
        return resultList;
    }

    protected IkeCameraSize convertFromSize(Size size) {
        if (size == null) {
            return null;
        }
        return new SimpleIkeCameraSize(size.getWidth(), size.getHeight());
    }

    /**
     * Keeps 4:3 sizes, then those with area at most the bound's, then takes the largest; null when
     * none remains. Bound 1600x1200 over [4000x3000, 1280x960, 1920x1080] yields 1280x960.
     */
    protected IkeCameraSize findBiggest4X3NotLargerThan(IkeCameraSize bound, List<IkeCameraSize> sizeList) {
        List<IkeCameraSize> sizesNotLargerThanBound = findSizesNotLargerThan(bound, findSorted4X3SizesIn(sizeList));
        IkeCameraSize biggest4X3NotLargerThanBound = findBiggestIn(sizesNotLargerThanBound);
        return biggest4X3NotLargerThanBound;
    }

    /**
     * Returns null rather than an empty list when either argument is null; otherwise the bound's
     * own area is the inclusive limit and the result comes back ascending.
     */
    protected List<IkeCameraSize> findSizesNotLargerThan(IkeCameraSize bound, List<IkeCameraSize> sizeList) {
        if (bound == null || sizeList == null) {
            return null;
        }
        // note that we'll sort the items from smallest to largest
        return bound.findSortedSizesNotLargerIn(sizeList);
    }

    /**
     * Works on a copy so the caller's list keeps its order; Collections.sort is stable, so among
     * equal areas the one later in the input is returned.
     */
    protected IkeCameraSize findBiggestIn(List<IkeCameraSize> sizeList) {
        if (sizeList == null || sizeList.isEmpty()) {
            return null;
        }

        List<IkeCameraSize> sorted = new ArrayList<>();
        sorted.addAll(sizeList);
        Comparator<IkeCameraSize> comparator = new IkeCameraSizeComparator();
        Collections.sort(sorted, comparator);
        return sorted.get(sorted.size() - 1); // this assumes that comparison of two equal-sized sizes results in 0.
    }

    /**
     * Keeps sizes that reduce exactly to 4:3 in either orientation, such as 4000x3000 or
     * 3000x4000, in a new list ascending by area; sizeList must not be null.
     */
    protected List<IkeCameraSize> findSorted4X3SizesIn(List<IkeCameraSize> sizeList) {
        List<IkeCameraSize> only4by3List = new ArrayList<>();
        for (int index = 0; index < sizeList.size(); index++) {
            IkeCameraSize curSize = sizeList.get(index);
            if (curSize.is4by3()) {
                only4by3List.add(curSize);
            }
        }
        List<IkeCameraSize> sorted = new ArrayList<>();
        sorted.addAll(only4by3List);
        Comparator<IkeCameraSize> comparator = new IkeCameraSizeComparator();
        Collections.sort(sorted, comparator);
        return sorted;
    }


}
