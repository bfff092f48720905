/*
 * Lists the start and stop hooks that DetectionType constants call, one pair per detection kind;
 * SpikeDataManager implements them by registering and unregistering listeners.
 */
package com.norvatra.spike.app.data;

public interface DetectionTypeDelegate {
    void startGyroDetection();

    void startMotionDetection();

    void startBearingDetection();

    void startLocationDetection();

    void startDistanceDetection();

    void startSpacialOrientationDetection();

    void stopGyroDetection();

    void stopMotionDetection();

    void stopBearingDetection();

    void stopLocationDetection();

    void stopDistanceDetection();

    void stopSpacialOrientationDetection();
}
