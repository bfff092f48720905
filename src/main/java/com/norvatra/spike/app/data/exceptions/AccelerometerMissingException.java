/*
 * Unchecked exception for a missing accelerometer; it passes its message to
 * SensorMissingException.
 */
package com.norvatra.spike.app.data.exceptions;

public class AccelerometerMissingException extends SensorMissingException {
    public AccelerometerMissingException(String message) {
        super(message);
    }
}
