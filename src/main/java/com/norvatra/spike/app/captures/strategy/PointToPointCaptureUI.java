/*
 * Display callbacks the point-to-point strategy uses for stability, next-point instructions, and
 * pair and total distances.
 */
package com.norvatra.spike.app.captures.strategy;

public interface PointToPointCaptureUI{
    void setGyroStable();

    void setPointToPointDistance(String pointA, String pointB, double distance);

    void setTotalDistance(double distance);

    void clearDistance();

    void updateInstructionsForPoint(String point);
}
