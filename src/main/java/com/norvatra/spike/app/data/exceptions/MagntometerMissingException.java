/*
 * Unchecked exception for a missing magntometer; it passes its message to SensorMissingException.
 */
package com.norvatra.spike.app.data.exceptions;

public class MagntometerMissingException extends SensorMissingException {
    public MagntometerMissingException(String message) {
        super(message);
    }
}
