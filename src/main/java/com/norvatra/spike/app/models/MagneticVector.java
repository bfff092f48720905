/*
 * Mutable holder for one accelerometer reading and one magnetometer reading, with their timestamps
 * and a roll offset; callers set the public doubles directly.
 */
package com.norvatra.spike.app.models;

public class MagneticVector {

    public double accelerometerTimestamp;
    public double magnetometerTimestamp;

    public double rollOffset;

    public double accelerometerX;
    public double accelerometerY;
    public double accelerometerZ;

    public double magnetometerX;
    public double magnetometerY;
    public double magnetometerZ;

    @Override
    public String toString() {
        return String.format("[MagneticVector] ax: %.2f, ay: %.2f, az: %.2f, mx: %.2f, my: %.2f, mz: %.2f, at: %.2f, mt: %.2f, ro: %.2f",
                accelerometerX, accelerometerY, accelerometerZ,
                magnetometerX, magnetometerY, magnetometerZ,
                accelerometerTimestamp, magnetometerTimestamp, rollOffset);
    }

    /**
     * Packs the fields into nine slots by position: 0–2 accelerometer x, y, z; 3–5 magnetometer x,
     * y, z; 6 and 7 the two timestamps; 8 the roll offset. Readers depend on this order.
     */
    public double[] toDoubleArray() {
        double[] result = new double[9];

        result[0] = accelerometerX;
        result[1] = accelerometerY;
        result[2] = accelerometerZ;
        result[3] = magnetometerX;
        result[4] = magnetometerY;
        result[5] = magnetometerZ;
        result[6] = accelerometerTimestamp;
        result[7] = magnetometerTimestamp;
        result[8] = rollOffset;

        return result;
    }
}
