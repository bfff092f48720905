package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;

/**
 * Success reply of a sign-up, carrying the credentials just registered so that they can log in.
 */
public class CloudSignupSuccessResponse implements AbstractSuccessBusResponse {
    private final String userName;
    private final String userPassword;

    public CloudSignupSuccessResponse(String userName, String userPassword) {
        this.userName = userName;
        this.userPassword = userPassword;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }
}
