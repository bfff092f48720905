/*
 * Unchecked exception for a missing gyro; it passes its message to SensorMissingException.
 */
package com.norvatra.spike.app.data.exceptions;

public class GyroMissingException extends SensorMissingException {
    public GyroMissingException(String message) {
        super(message);
    }
}
