/*
 * Adapts an Android Messenger to DeviceMessenger, posting each payload as a Message whose what
 * field is the type. Debounced sends remember when each type last went out, and drop repeats that
 * come too soon rather than postponing them.
 */
package com.norvatra.spikebluetooth.devices;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceMessengerWrapper implements DeviceMessenger {
    private static final String TAG = DeviceMessengerWrapper.class.getSimpleName();
    private Messenger messenger;
    private Map<Integer, Long> lastDeliveredEventTypes;

    public DeviceMessengerWrapper(Messenger messenger) {
        this.messenger = messenger;
        lastDeliveredEventTypes = new ConcurrentHashMap<>();
    }

    @Override
    public void sendMessageToDevice(int type, Object message) {
        try {
            messenger.send(Message.obtain(null, type, message));
        } catch (RemoteException e) {
            Log.e(TAG, "Lost connection to device messenger");
        }
    }

    @Override
    public synchronized void sendMessageToDeviceWithDebounce(int type, Object message, int delayInMilliseconds) {
        // Time of the last debounced send of this type, or null before the first one; plain
        // sendMessageToDevice calls never update it.
        Long lastDelivered = lastDeliveredEventTypes.get(type);

        if (lastDelivered == null ||
            lastDeliveredEventOlderThanDelayTime(lastDelivered, delayInMilliseconds)) {
            // send the event
            lastDeliveredEventTypes.put(type, System.currentTimeMillis());
            sendMessageToDevice(type, message);
        }
    }

    private boolean lastDeliveredEventOlderThanDelayTime(long eventDeliveredAtMs, int delayInMilliseconds) {
        // Strictly later only: with a delay of 250 and a send at 1000 ms, a repeat at 1250 is
        // dropped and one at 1251 goes out.
        return (eventDeliveredAtMs + delayInMilliseconds < System.currentTimeMillis());
    }
}
