package com.norvatra.spike.app.bus.events;

/**
 * Represent a failure response from a bus request
 * Contains an exception that provides information
 * on the failure.
 */

public abstract class AbstractFailureBusResponse<T extends Exception> {
    /**
     * Subclasses narrow the exception type so subscribers can read a typed cause.
     */
    protected T exception;

    public AbstractFailureBusResponse(T exception) {
        this.exception = exception;
    }

    public T getException() {
        return exception;
    }
}
