/*
 * Success response carrying the ParseUser returned by a completed login.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.parse.ParseUser;

public class CloudLoginSuccessResponse implements AbstractSuccessBusResponse {
    /**
     * Package-private, so classes in this package can also read it without the getter.
     */
    final ParseUser parseUser;

    public CloudLoginSuccessResponse(ParseUser parseUser) {
        this.parseUser = parseUser;
    }

    public ParseUser getParseUser() {
        return parseUser;
    }
}
