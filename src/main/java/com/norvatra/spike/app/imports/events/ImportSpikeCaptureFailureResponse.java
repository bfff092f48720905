/*
 * Failure reply for a capture import on the event bus; it keeps the SpikeImportException itself,
 * so getException returns that narrower type instead of the base one.
 */
package com.norvatra.spike.app.imports.events;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.imports.SpikeImportException;

public class ImportSpikeCaptureFailureResponse extends AbstractFailureBusResponse
{

    private SpikeImportException exception;

    public ImportSpikeCaptureFailureResponse(SpikeImportException exception)
    {
        super(exception);
        this.exception = exception;
    }

    @Override
    public SpikeImportException getException()
    {
        return exception;
    }
}
