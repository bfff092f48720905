package com.norvatra.spike.app.captures.motion;

import com.norvatra.spike.app.captures.motion.gyro.GyroSample;

/**
 * Estimates gyro bias from stretches where the device is held still.
 */
public interface GyroBiasEstimator {

    /**
     * add instantaneous point in rotation corrected velocity, will
     * do automatic bias calculations as samples come in.
     */
    public void addGyroSample(double x, double y, double z, double nanotime);

    /**
     * the most accurate bias to subtract from instantaneous gyro poll
     */
    public double[] calculateBias();

    /**
     * determine if the biases are stable enough.
     */
    public Boolean isStable();

    /**
     * Return the current mean of the buffer
     */
    public GyroSample sampleMean();

    /**
     * Return the last semi period mean of the buffer
     */
    public GyroSample[] getSemiPeriodMean();

    /**
     * set by user or use default
     */
    public void setMinimumStabilityPeriod(double seconds);

    /**
     * Return number of calculated biases
     */
    public int getBiasCount();
}
