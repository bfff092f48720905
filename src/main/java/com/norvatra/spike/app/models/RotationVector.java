/*
 * Immutable pitch, roll and bearing, set once in the constructor; toString rounds each to two
 * decimals.
 */
package com.norvatra.spike.app.models;

public class RotationVector {

    public final double pitch;
    public final double roll;
    public final double bearing;

    public RotationVector(double pitch, double roll, double bearing) {
        this.pitch = pitch;
        this.roll = roll;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return String.format("[RotationVector] pitch: %.2f, roll: %.2f, bearing: %.2f", pitch, roll, bearing);
    }
}
