package com.norvatra.spike.app.events.cloud;

/**
 * Exception thrown when an error with the network connection to the cloud is found
 */
public class CloudConnectionException extends Exception {
    /**
     * Thrown before any remote call when the device has no Internet connection.
     */
    public CloudConnectionException(String msg) {
        super(msg);
    }
}
