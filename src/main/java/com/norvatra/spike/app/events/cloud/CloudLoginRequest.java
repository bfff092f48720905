/*
 * Bus request that logs a user in with a name and password. It first refuses to try when remote
 * storage reports no Internet connection. The ParseUser returned by the login becomes a
 * CloudLoginSuccessResponse. Exceptions, including the CloudConnectionException from the
 * connectivity check, are wrapped in a CloudLoginFailureResponse.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;
import com.parse.ParseUser;

/**
 * Attempts to log in to the Parse servers
 */
public class CloudLoginRequest extends AbstractBusRequest<ParseUser> {
    private final String userName;
    private final String userPassword;

    public CloudLoginRequest(String userName, String userPassword) {
        this.userName = userName;
        this.userPassword = userPassword;
    }

    @Override
    protected ParseUser executeOrThrow(IEventBus eventBus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        // Checked before the login call so that an offline device gets a CloudConnectionException
        // instead of a network error from the Parse SDK.
        if (!remoteStorage.isConnectedToTheInternet()) {
            throw new CloudConnectionException("Not connected to the Internet");
        }
        // ParseUser.logIn is the Parse SDK's blocking login call. It throws ParseException on bad
        // credentials or server errors.
        return ParseUser.logIn(userName, userPassword);
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(ParseUser parseUser) {
        return new CloudLoginSuccessResponse(parseUser);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception exception) {
        return new CloudLoginFailureResponse(exception);
    }
}
