/*
 * Abstract unchecked base for the three sensor-missing exceptions; it only forwards the message to
 * RuntimeException.
 */
package com.norvatra.spike.app.data.exceptions;

public abstract class SensorMissingException extends RuntimeException {
    public SensorMissingException(String message) {
        super(message);
    }
}
