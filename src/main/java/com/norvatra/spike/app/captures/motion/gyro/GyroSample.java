package com.norvatra.spike.app.captures.motion.gyro;

/**
 * One gyro reading: angular rates around x, y, z and its time. Mutable, because GyroBuffer keeps
 * its running sums in samples and updates them in place.
 */
public class GyroSample {
    private double mX;
    private double mY;
    private double mZ;
    private double mT;

    public GyroSample(double x, double y, double z, double t) {
        mX = x;
        mY = y;
        mZ = z;
        mT = t;
    }

    public double x() { return mX; }

    public double y() { return mY; }

    public double z() { return mZ; }

    public double t() { return mT; }

    public void x(double x) { mX = x; }

    public void y(double y) { mY = y; }

    public void z(double z) { mZ = z; }

    public void t(double t) { mT = t; }
}
