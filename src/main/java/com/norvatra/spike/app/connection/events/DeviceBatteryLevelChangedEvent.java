package com.norvatra.spike.app.connection.events;

/**
 * Tells that the device reported a new battery level; the level itself is read back from the
 * device manager.
 */
public class DeviceBatteryLevelChangedEvent {
}
