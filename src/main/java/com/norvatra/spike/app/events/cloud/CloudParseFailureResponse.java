/*
 * Failure response typed to ParseException, for errors reported by the Parse SDK rather than
 * general exceptions.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.parse.ParseException;

public class CloudParseFailureResponse extends AbstractFailureBusResponse<ParseException> {
    public CloudParseFailureResponse(ParseException exception) {
        super(exception);
    }
}
