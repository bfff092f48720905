package com.norvatra.spike.app.models.math;

/**
 * A rotation as a unit quaternion, vector part (x, y, z) then scalar w, in the order of the
 * rotation-vector sensor's values.
 */
public class Quaternion {
    private final double mX;
    private final double mY;
    private final double mZ;
    private final double mW;

    public Quaternion(double x, double y, double z, double w) {
        mX = x;
        mY = y;
        mZ = z;
        mW = w;
    }

    public Quaternion(Quaternion other) {
        this(other.mX, other.mY, other.mZ, other.mW);
    }

    public double i() { return mX; }

    public double j() { return mY; }

    public double k() { return mZ; }

    public double w() { return mW; }
}
