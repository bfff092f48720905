package com.norvatra.spike.app;

import com.norvatra.spike.app.connection.IIkeDeviceManager;

/**
 * Hands out the laser device manager; the application implements it with the client of the bound
 * connection service.
 */
public interface IkeDeviceManagerProvider {
    IIkeDeviceManager getIkeDeviceManager();
}
