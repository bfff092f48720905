package com.norvatra.spikebluetooth.models;

/**
 * Contains meta data from a Spike laser measurement. Also contains the measurement value.
 */
public class SpikeLaserMeasurement {
  /**
   * Fields are final and set once in the constructor, so an instance never changes after it is
   * built.
   */
  public final double distance;
  public final long signal;
  public final int status;

  /**
   * Constructs a new laser measurement.
   *
   * @param distance The distance measurement in meters
   * @param signal   The laser signal strength
   * @param status   Status of the measurement.
   */
  public SpikeLaserMeasurement(double distance,
                               long signal,
                               int status) {
    this.distance = distance;
    this.signal = signal;
    this.status = status;
  }
}
