/*
 * Read-only focal lengths along a camera's two sensor axes and their mean.
 */
package com.norvatra.ikecamera.focallength;

public interface IkeFocalLength {

    double getLargestFocalLength();

    double getShortestFocalLength();

    double getAverageFocalLength();

}
