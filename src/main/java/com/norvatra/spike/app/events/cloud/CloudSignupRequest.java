/*
 * Bus request that registers a new account in remote storage, together with the device's serial
 * number and MAC address. It checks for an Internet connection first. The signup call returns
 * nothing, so on success the response echoes back the user name and password the request was built
 * with.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

public class CloudSignupRequest extends AbstractBusRequest<Void> {
    private final String userName;
    private final String userPassword;
    private final String deviceMacAddress;
    private final String deviceSerialNumber;

    /**
     * The serial number comes before the MAC address here, which is the reverse of the field
     * order. Callers must pass the arguments in this order.
     */
    public CloudSignupRequest(String userName, String userPassword, String deviceSerialNumber,
                              String deviceMacAddress) {
        this.userName = userName;
        this.userPassword = userPassword;
        this.deviceMacAddress = deviceMacAddress;
        this.deviceSerialNumber = deviceSerialNumber;
    }

    @Override
    protected Void executeOrThrow(IEventBus eventBus, LocalStorage localStorage,
                                  RemoteStorage remoteStorage) throws Exception {
        // Rejects the request with a CloudConnectionException before any remote call is made while
        // offline.
        if (!remoteStorage.isConnectedToTheInternet()) {
            throw new CloudConnectionException("Not connected to the internet");
        }
        // The serial number and MAC address are forwarded in the same order that the constructor
        // takes them.
        remoteStorage.signUp(userName, userPassword, deviceSerialNumber, deviceMacAddress);
        return null;
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(Void result) {
        // Uses the stored credentials, not anything returned by signUp.
        return new CloudSignupSuccessResponse(userName, userPassword);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception exception) {
        return new CloudSignupFailureResponse(exception);
    }
}
