package com.norvatra.spike.app.connection.events;

/**
 * One laser reading: the distance in metres, the signal strength and the measurement status
 * (0 means a valid reading).
 */
public class DeviceLaserDistanceChangedEvent {

    public final double distance;
    public final long signal;
    public final int status;

    public DeviceLaserDistanceChangedEvent(double distance, long signal, int status) {
        this.distance = distance;
        this.signal = signal;
        this.status = status;
    }
}
