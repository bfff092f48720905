package com.norvatra.spikebluetooth.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.norvatra.spikebluetooth.SpikeBluetoothService;
import com.norvatra.spikebluetooth.devices.SpikeDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This is the clent class used to intialise the spike bluetooth service and call it's functions
 */
public class SpikeBluetoothServiceClient {

    private final static String TAG = SpikeBluetoothServiceClient.class.getSimpleName();

    /**
     * When true, every state change is written to the debug log through logState.
     */
    static final boolean LOG_STATE = true;   // Debug flag

    private enum BTClientConnState {

        INITIAL,
        BINDING,
        BOUND,
        REGISTERING,
        REGISTERED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED,
        DEREGISTERING,
        DEREGISTERED,
        UNBINDING,
        ERROR;

        /**
         * DISCONNECTED counts as registered, so connectDevice is still accepted after a device
         * drops without a fresh register call.
         */
        boolean isRegisteredOrRegistering() {
            return this == REGISTERING || this == REGISTERED
                    || this == CONNECTING || this == CONNECTED
                    || this == DISCONNECTING || this == DISCONNECTED;

        }

        boolean isRegistered() {
            return this == REGISTERED;
        }

        /**
         * Not referenced by the client methods shown; registration paths check isRegistered or
         * isRegisteredOrRegistering instead.
         */
        boolean allowsRegistration() {
            return this == BOUND || this == DEREGISTERING || this == DEREGISTERED;
        }

        boolean isConnected() {
            return this == CONNECTED;
        }
    }
    private BTClientConnState mClientConnState = BTClientConnState.INITIAL;

    /**
     * Not taken by setState or any shown method; state changes are guarded only by the
     * synchronized methods.
     */
    Lock mConnStateLock = new ReentrantLock();

    protected Context context;

    private Messenger serviceMessenger;
    private boolean bound;

    private SpikeDevice connectedSpikeDevice;
    private List<SpikeBluetoothServiceListener> serviceListeners;

    /**
     * Constructor for the client
     * @param context - the context binding to the service
     */
    public SpikeBluetoothServiceClient(Context context) {
        this.context = context;

        this.serviceListeners = new ArrayList<SpikeBluetoothServiceListener>();

        // The handler holds the inner listener weakly; this field keeps it reachable, and it must
        // be set before binding so replies have somewhere to go.
        clientMessenger = new Messenger(new SpikeBluetoothServiceHandler(serviceListener));

        // The state is BINDING before bindService returns, so a quick onServiceConnected always
        // sees BOUND as the next step.
        setState(BTClientConnState.BINDING);

        // Attempting to bind to service
        Intent i = new Intent(context, SpikeBluetoothService.class);
        context.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder iBinder) {

            serviceMessenger = new Messenger(iBinder);

            try {
                Log.d(TAG, "onServiceConnected('" + className + "')");
                // bound must be true before register(), otherwise sendMessageToService drops the
                // register message silently.
                bound = true;

                setState(BTClientConnState.BOUND);

                register();

            } catch (Exception e) {
                Log.w(TAG, "Error connecting to Spike bluetooth service", e);

                // An exception from register(), including the RuntimeException wrapping a
                // RemoteException, leaves the client in ERROR rather than REGISTERING.
                setState(BTClientConnState.ERROR);

            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            // Outer listeners get onUnRegister before the messenger is cleared, so a listener
            // calling back into the client during this still sees bound as true.
            serviceListener.onUnRegister();

            serviceMessenger = null;
            bound = false;

            // The state is set to BOUND even though bound is now false, so state alone cannot tell
            // whether the service is attached.
            setState(BTClientConnState.BOUND);

            Log.d(TAG, "onServiceDisconnected('" + componentName + ")");

        }
    };

    /**
     * All service replies and local requests pass through this listener, which updates the state
     * first and then fans out to the registered listeners.
     */
    private SpikeBluetoothServiceListener serviceListener = new SpikeBluetoothServiceListener() {

        @Override
        public synchronized void onRegistering() {

            setState(BTClientConnState.REGISTERING);

            for (SpikeBluetoothServiceListener serviceListener: serviceListeners) {
                serviceListener.onRegistering();
            }
        }

        @Override
        public synchronized void onRegister() {

            setState(BTClientConnState.REGISTERED);

            for (SpikeBluetoothServiceListener serviceListener: serviceListeners) {
                serviceListener.onRegister();
            }
        }

        @Override
        public synchronized void onUnRegistering() {

            setState(BTClientConnState.DEREGISTERING);

            for (SpikeBluetoothServiceListener serviceListener: serviceListeners) {
                serviceListener.onUnRegistering();
            }
        }

        @Override
        public synchronized void onUnRegister() {

            setState(BTClientConnState.BOUND);

            for (SpikeBluetoothServiceListener serviceListener: serviceListeners) {
                serviceListener.onUnRegister();
            }
        }

        @Override
        public synchronized void onDeviceConnecting(String deviceAddress) {

            // Like the other callbacks, this one is forwarded to the registered listeners.
            setState(BTClientConnState.CONNECTING);

            for (SpikeBluetoothServiceListener serviceListener: serviceListeners) {
                serviceListener.onDeviceConnecting(deviceAddress);
            }
        }

        @Override
        public synchronized void onDeviceConnected(SpikeDevice spikeDevice) {

            // A mismatch is only logged; the state still moves to CONNECTED.
            if (!(mClientConnState.equals(BTClientConnState.CONNECTING))) {
                logUnspectedState(BTClientConnState.CONNECTING);
            }

            setState(BTClientConnState.CONNECTED);

            connectedSpikeDevice = spikeDevice;

            for (SpikeBluetoothServiceListener serviceListener: serviceListeners) {
                serviceListener.onDeviceConnected(spikeDevice);
            }
        }

        @Override
        public synchronized void onDeviceDisconnecting(SpikeDevice sdev) {

            // The state changes only from CONNECTED or CONNECTING; in any other state the request
            // is ignored here and listeners are never told.
            if (mClientConnState.equals(BTClientConnState.CONNECTED)
                    || mClientConnState.equals(BTClientConnState.CONNECTING)) {

                setState(BTClientConnState.DISCONNECTING);

                for (SpikeBluetoothServiceListener serviceListener: serviceListeners) {
                    serviceListener.onDeviceDisconnecting(sdev);
                }
            }

        }

        @Override
        public synchronized void onDeviceDisconnected(SpikeDevice spikeDevice) {

            // The state moves to DISCONNECTED even if no disconnect was requested, for example
            // when the service reports a drop.
            setState(BTClientConnState.DISCONNECTED);

            connectedSpikeDevice = null;

            for (SpikeBluetoothServiceListener serviceListener: serviceListeners) {
                serviceListener.onDeviceDisconnected(spikeDevice);
            }
        }

        @Override
        public synchronized void onDeviceConnectionError(SpikeDevice spikeDevice) {

            setState(BTClientConnState.ERROR);

            connectedSpikeDevice = null;

            for (SpikeBluetoothServiceListener serviceListener: serviceListeners) {
                serviceListener.onDeviceConnectionError(spikeDevice);
            }

        }

        @Override
        public synchronized void onDeviceErrorUnknown(int errorCode) {

            setState(BTClientConnState.ERROR);

            // Any unknown error clears the device, so isConnected() returns false afterwards.
            connectedSpikeDevice = null;

            for (SpikeBluetoothServiceListener serviceListener: serviceListeners) {
                serviceListener.onDeviceErrorUnknown(errorCode);
            }
        }
    };

    /**
     * This is used to send a message to the service. Does nothing while not bound.
     *
     * @param messageId - The type of message
     * @param message - The data
     * @throws RuntimeException - If sending to the service fails
     */
    public void sendMessageToService(int messageId, Object message) throws RuntimeException{

        // While unbound the message is discarded without error, but callers still run their local
        // state change afterwards.
        if (!bound || serviceMessenger == null) {
            return;
        }

        try {
            Message msg = Message.obtain(null, messageId);
            msg.obj = message;
            // replyTo lets the service answer through the handler, which turns the replies into
            // listener callbacks.
            msg.replyTo = clientMessenger;
            serviceMessenger.send(msg);

        } catch (RemoteException e) {
            Log.w(TAG, "Error connecting to Spike bluetooth service", e);
            // Wrapped in an unchecked exception, so public methods such as register() can
            // propagate it without declaring it.
            throw new RuntimeException(e);
        }
    }

    private Messenger clientMessenger;

    /**
     * Send a message to the service to register the client
     */
    public synchronized void register() {

        sendMessageToService(SpikeBluetoothServiceHandler.MSG_SRVC_REGISTER, null);

        // The state becomes REGISTERING even when the send was skipped because the client is
        // unbound.
        serviceListener.onRegistering();
    }

    /**
     * Send the register message only if the client is not yet registered
     */
    public synchronized void registerIfRequired() {
        // Only sends when not already registered or registering; connected states count as
        // registered, so calling this while connected does not re-register.
        if (!mClientConnState.isRegisteredOrRegistering()) {
            register();
        }
    }


    /**
     * Send a message to the service to unRegister the client
     */
    public synchronized void unregister() {

        if (mClientConnState.isRegisteredOrRegistering()) {
            Log.d(TAG, "unregister() ");             logState(mClientConnState, mClientConnState);
            sendMessageToService(SpikeBluetoothServiceHandler.MSG_SRVC_UNREGISTER, null);

            serviceListener.onUnRegistering();

            // This repeats the DEREGISTERING already set by onUnRegistering.
            setState(BTClientConnState.DEREGISTERING);
        }
        else {
            logUnspectedState(BTClientConnState.REGISTERED);
        }
    }

    /**
     * Release the binding made by the constructor, for when the context that owns this client is
     * destroyed. Nothing is sent to the service afterwards.
     */
    public synchronized void unbind() {
        setState(BTClientConnState.UNBINDING);
        context.unbindService(mConnection);
        serviceMessenger = null;
        bound = false;
    }

    /**
     * Send a message to the service and the user initiated disconnect request
     */
    public synchronized void disconnectDevice() {

        sendMessageToService(SpikeBluetoothServiceHandler.MSG_SRVC_DISCONNECT_DEVICE, null);

        // With no device connected, listeners would see null; here the state stays unchanged
        // because it is not CONNECTED or CONNECTING.
        serviceListener.onDeviceDisconnecting(connectedSpikeDevice);
    }

    /**
     * Send a message to the service to connect to a device
     *
     * @param btMacAddress - The bluetooth device to connect to
     */
    public synchronized void connectDevice(String btMacAddress) {
        if (mClientConnState.isRegisteredOrRegistering()) {
            sendMessageToService(SpikeBluetoothServiceHandler.MSG_SRVC_CONNECT_DEVICE, btMacAddress);

            serviceListener.onDeviceConnecting(btMacAddress);
        } else {
            logUnspectedState(BTClientConnState.REGISTERED);
        }
    }

    /**
     * Add a listener to the service listeners
     *
     * @param spikeBluetoothServiceListener - The listener class
     */
    public void registerListener(SpikeBluetoothServiceListener spikeBluetoothServiceListener) {
        // The list is not synchronized; adding a listener while callbacks iterate it can throw
        // ConcurrentModificationException.
        serviceListeners.add(spikeBluetoothServiceListener);
    }

    /**
     * Remove the listener from the list
     *
     * @param listener - The listener class
     */
    public void unregisterListener(SpikeBluetoothServiceListener listener){
        serviceListeners = new ArrayList<SpikeBluetoothServiceListener>(serviceListeners);
        serviceListeners.remove(listener);
    }

    /**
     * Get the currently connected Spike Device
     *
     * @return The spike device
     */
    public SpikeDevice getConnectedSpikeDevice() {
        return connectedSpikeDevice;
    }

    /**
     * If there's a spike device object then it's connected
     *
     * @return - boolean if the Spike device is not null
     */
    public boolean isConnected() {
        // This reflects the stored device, not mClientConnState, so it can differ from the
        // connection state.
        return null != connectedSpikeDevice;
    }

    private void logState(BTClientConnState s1, BTClientConnState s2) {
        if (LOG_STATE) {
            Log.d(TAG, String.format(Locale.US, "conn: %s -> %s ",
                    s1.toString(),
                    s2.toString()));
        }
    }

    private void setState(BTClientConnState newState) {
        logState(mClientConnState, newState);
        mClientConnState = newState;
    }

    private void logUnspectedState(BTClientConnState state) {
        Log.w(TAG, String.format(Locale.US, "NOT IN %s STATE. CURRENT STATE %s", state, mClientConnState));
    }
}
