package com.norvatra.spike.app.captures.motion;

import com.norvatra.spike.app.captures.motion.gyro.GyroBuffer;
import com.norvatra.spike.app.captures.motion.gyro.GyroSample;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MeanGyroBiasEstimator implements GyroBiasEstimator {
    /**
     * Mean angular velocity threshold
     */
    // below 0.01 rad per second
    private final double mAngularVelocityThreadhold = 0.01;
    /**
     * This is squared (0.04) because it is compared with squared axis means, so it limits each
     * axis to 0.2 rad/s.
     */
    private final double mAngularVelocityTooHight = 0.2 * 0.2;

    /**
     * how many samples before we update bias calculation
     */
    private final int mBiasPeriod = 10;
    /**
     * Counts samples since the last bias check; it is reset only when a check runs.
     */
    int mSampleForBiasCount = 0;

    /**
     * How long we've listened to steady motion
     */
    Boolean mStabilityAchieved = false;
    /**
     * Seconds of continuous stability needed before biases are recorded; it is compared against
     * sample time values.
     */
    double mMinimumStabilityPeriod = 1.0;
    // Init at max value in order to act as sentinel
    double mStabilitySince = Double.MAX_VALUE;

    private ReadWriteLock mSampleLock = new ReentrantReadWriteLock();
    private ReadWriteLock mBiasLock = new ReentrantReadWriteLock();
    private GyroBuffer mSamples;
    private GyroBuffer mBias;

    /**
     * @param samplePeriod how many gyro samples make up the sample history buffer
     */
    public MeanGyroBiasEstimator(int samplePeriod) {
        // Sample history buffer, split into two semi periods for the stability check
        mSamples = new GyroBuffer(samplePeriod);

        /**
         * How many stable estimates of bias that we follow before doing mean
         */
        mBias = new GyroBuffer(2 * samplePeriod / mBiasPeriod);
    }

    @Override
    public void addGyroSample(double x, double y, double z, double nanotime) {
        mSampleLock.writeLock().lock();
        try {
            GyroSample s = new GyroSample(x, y, z, nanotime);
            mSamples.add(s);
            mSampleForBiasCount++;
            // Called while the sample write lock is held, so the sample buffer cannot change
            // during the check.
            updateBias();
        } finally {
            mSampleLock.writeLock().unlock();
        }
    }

    private void updateBias() {
        mBiasLock.writeLock().lock();
        try {
            // Checks run only every tenth sample and only once the history buffer is full.
            if (mSampleForBiasCount>=mBiasPeriod && isThereEnoughSamples()) {
                mSampleForBiasCount = 0;
                GyroSample[] means = mSamples.semiPeriodMean();
                if (isThePeriodStable(means)) {
                    // stable
                    if (means[1].t() - mStabilitySince >= mMinimumStabilityPeriod) {
                        mStabilityAchieved = true;
                        // Each bias is the average of the two semi-period means, stamped with the
                        // later mean's time.
                        GyroSample s = new GyroSample((means[0].x() + means[1].x()) / 2, (means[0].y() + means[1].y()) / 2, (means[0].z() + means[1].z()) / 2, means[1].t());
                        mBias.add(s);
                        mSampleForBiasCount = 0;
                    } else if (means.length > 1) {
                        // Stable, keep min time
                        if (mStabilitySince > means[1].t())
                            mStabilitySince = means[1].t();
                    }
                } else {
                    // Not stable
                    mStabilitySince = Double.MAX_VALUE;
                }
            }
        } finally {
            mBiasLock.writeLock().unlock();
        }
    }

    @Override
    public double[] calculateBias() {
        mBiasLock.readLock().lock();
        try {
            // Averages the recorded biases; what this gives with no biases yet depends on
            // GyroBuffer.mean.
            GyroSample s = mBias.mean();
            double[] bias = {s.x(), s.y(), s.z()};
            return bias;
        } finally {
            mBiasLock.readLock().unlock();
        }
    }

    public Boolean isThereEnoughSamples() {
        return mSamples.isFull();
    }

    @Override
    public Boolean isStable() {
        // Once set, this flag is never cleared, even if motion later becomes unstable.
        return mStabilityAchieved;
    }

    @Override
    public GyroSample sampleMean() {
        // These read the buffer under the mSampleLock read lock, so they do not run alongside
        // addGyroSample.
        mSampleLock.readLock().lock();
        try {
            return mSamples.mean();
        } finally {
            mSampleLock.readLock().unlock();
        }
    }

    @Override
    public GyroSample[] getSemiPeriodMean() {
        mSampleLock.readLock().lock();
        try {
            return mSamples.semiPeriodMean();
        } finally {
            mSampleLock.readLock().unlock();
        }
    }

    @Override
    public void setMinimumStabilityPeriod(double seconds) {
        mMinimumStabilityPeriod = seconds;
    }

    @Override
    public int getBiasCount() {
        return mBias.count();
    }

    public GyroSample[] getSamples() {
        return mSamples.getSampleArray();
    }

    /**
     * Checks that the first semi period mean is not too high and that both
     * semi period means agree within the threshold.
     *
     * @param means semi period means to check for stability
     * @return true if stable
     */
    public Boolean isThePeriodStable(GyroSample[] means) {
        if (means.length < 2)
            return false;
        // Rejects the period if any axis of the first mean exceeds 0.2 rad/s in magnitude.
        if ((means[0].x() * means[0].x()) > mAngularVelocityTooHight || (means[0].y() * means[0].y()) > mAngularVelocityTooHight || (means[0].z() * means[0].z()) > mAngularVelocityTooHight)
            return false;
        double dx = Math.abs(means[0].x() - means[1].x());
        double dy = Math.abs(means[0].y() - means[1].y());
        double dz = Math.abs(means[0].z() - means[1].z());
        // All three axes must differ by less than 0.01 rad/s between the two semi periods.
        return (dx < mAngularVelocityThreadhold && dy < mAngularVelocityThreadhold && dz < mAngularVelocityThreadhold);
    }
}
