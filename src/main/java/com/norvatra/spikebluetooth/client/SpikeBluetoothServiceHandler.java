package com.norvatra.spikebluetooth.client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvatra.spikebluetooth.devices.SpikeDevice;

import java.lang.ref.WeakReference;

/**
 * The handler class for the Bluetooth service
 */
public class SpikeBluetoothServiceHandler extends Handler {

    private static final String TAG = SpikeBluetoothServiceHandler.class.getSimpleName();

    private final WeakReference<SpikeBluetoothServiceListener> listenerWeakReference;

    /** Register client request */
    public static final int MSG_SRVC_REGISTER = 1;

    /** Unregister client */
    public static final int MSG_SRVC_UNREGISTER = 2;

    /** Request to connect to an external device   */
    public static final int MSG_SRVC_CONNECT_DEVICE = 4;

    /** Request to disconnect from an external device  */
    public static final int MSG_SRVC_DISCONNECT_DEVICE = 5;

    /** Notification that device successfully connected */
    public static final int MSG_CLNT_DEVICE_CONNECTED = 7;  // Always contains connectedDevice in obj.

    /** Notification that device successfully disconnected */
    public static final int MSG_CLNT_DEVICE_DISCONNECTED = 9;

    /** Error connecting to device */
    public static final int MSG_CLNT_ERROR_CONNECTING_TO_DEVICE = 10;  // Always contains connectedDevice in obj.

    /** Unknown error message, check error code */
    public static final int MSG_CLNT_ERROR_UNKNOWN = 29;

    /** Creates a new instance of the handler for the bluetooth service */
    public SpikeBluetoothServiceHandler(SpikeBluetoothServiceListener listener) {
        this.listenerWeakReference = new WeakReference<SpikeBluetoothServiceListener>(listener);
    }

    /**
     * Runs on the handler's looper thread, so listener callbacks arrive there rather than on the
     * caller's thread.
     */
    public void handleMessage(Message msg) {
        SpikeBluetoothServiceListener spikeBluetoothServiceListener = listenerWeakReference.get();
        // Once the listener has been collected, incoming messages are dropped with only a log
        // entry.
        if(spikeBluetoothServiceListener == null) {
            Log.e(TAG, "handleMessage(" + msg + ") device manager is null!");
            return;
        }
        // Message ids not listed here are ignored without a log entry.
        switch (msg.what) {
            case MSG_SRVC_REGISTER:
                spikeBluetoothServiceListener.onRegister();
                break;

            case MSG_SRVC_UNREGISTER:
                spikeBluetoothServiceListener.onUnRegister();
                break;

            case MSG_CLNT_DEVICE_DISCONNECTED:
                spikeBluetoothServiceListener.onDeviceDisconnected((SpikeDevice) msg.obj);
                break;

            case MSG_CLNT_DEVICE_CONNECTED:
                spikeBluetoothServiceListener.onDeviceConnected((SpikeDevice) msg.obj);
                break;

            case MSG_CLNT_ERROR_CONNECTING_TO_DEVICE:
                spikeBluetoothServiceListener.onDeviceConnectionError((SpikeDevice) msg.obj);
                break;

            case MSG_CLNT_ERROR_UNKNOWN:
                // The error code travels in arg1, not obj.
                spikeBluetoothServiceListener.onDeviceErrorUnknown(msg.arg1);
                break;

        }
        // Handler's default handleMessage does nothing, so this call adds no behavior.
        super.handleMessage(msg);
    }
}
