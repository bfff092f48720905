/*
 * Android bound service that relays messages between one registered client Messenger and a
 * Bluetooth LE device reached through GattOperationManager. Client requests arrive in
 * handleMessage on the service's own Handler, while GATT events (connection state, service
 * discovery, characteristic changes) arrive through the Callbacks interface. Once services are
 * discovered, a DeviceStrategy is picked from the device's GATT services and then receives laser,
 * info and notification traffic. mConnState tracks progress through a private state enum and gates
 * the laser and skip-distance commands. Replies and events go back through sendMessage, which
 * drops them when no client has registered.
 */
package com.norvatra.spikebluetooth;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.norvatra.spikebluetooth.devices.DeviceMessengerWrapper;
import com.norvatra.spikebluetooth.devices.DeviceStrategy;
import com.norvatra.spikebluetooth.devices.KahuDeviceStrategy;
import com.norvatra.spikebluetooth.devices.PopeyeDeviceStrategy;
import com.norvatra.spikebluetooth.devices.SpikeDevice;
import com.norvatra.spikebluetooth.devices.SpikeDeviceStrategy;
import com.norvatra.spikebluetooth.gatt.GattOperationManager;

import java.util.Locale;
import java.util.UUID;

public class SpikeBluetoothService extends Service
        implements Handler.Callback, GattOperationManager.Callbacks {

    /**
     * Codes carried in Message.what in both directions; MSG_REGISTER and MSG_UNREGISTER are also
     * echoed back to the client as acknowledgements.
     */
    public static final int MSG_REGISTER = 1;
    public static final int MSG_UNREGISTER = 2;
    public static final int MSG_DEVICE_CONNECT = 4;
    public static final int MSG_DEVICE_DISCONNECT = 5;
    public static final int MSG_DEVICE_CONNECTED = 7;
    public static final int MSG_DEVICE_DISCONNECTING = 8;
    public static final int MSG_DEVICE_DISCONNECTED = 9;
    public static final int MSG_DEVICE_CONNECTION_ERROR = 10;
    public static final int MSG_SEND_COMMAND = 11;
    public static final int MSG_RENAME_SPIKE = 12;
    public static final int MSG_READ_DEVICE_INFO = 26;
    public static final int MSG_DEVICE_INFO_READ = 27;
    public static final int MSG_SET_SKIP_DISTANCE = 28;
    public static final int MSG_DEVICE_ERROR_UNKNOWN = 29;
    public static final int MSG_BATTERY_CHANGED = 21;
    public static final int MSG_STATUS_CHANGED = 22;
    public static final int MSG_DISTANCE_CHANGED = 23;
    public static final int MSG_START_LASER = 24;
    public static final int MSG_STOP_LASER = 25;
    private static final String TAG = "SpikeBluetoothService";
    /**
     * Constant true, so logState and logUnspectedState log every call.
     */
    private final boolean LOG_STATE = true;
    protected GattOperationManager gattManager;
    /**
     * Records a laser start requested before the connection was ready; onServicesDiscovered
     * consumes it and disconnectDevice clears it.
     */
    boolean startLaserAfterConnection = false;
    private BTClientConnState mConnState = BTClientConnState.CREATED;
    /**
     * Reply Messenger of the latest MSG_REGISTER; a later registration replaces it, so only one
     * client receives events.
     */
    private Messenger connectionMessenger = null;
    /**
     * Its binder is returned from every onBind, so all binding clients talk to the same Handler.
     */
    private final Messenger incomingMessenger;
    /**
     * Null until service discovery finds a recognised service, and reset to null on each
     * disconnect.
     */
    private DeviceStrategy connectedDeviceStrategy;
    private boolean mDeregister = false;
    private long lastCommunicationTime;
    /**
     * Wall-clock milliseconds when CONNECTED was reached; MSG_START_LASER uses it to work out how
     * much of the one-second Spike V1 wait remains.
     */
    private long mConnectedSince;

    @SuppressLint("HandlerLeak")
    public SpikeBluetoothService() {
        Log.d(TAG, "constructor");
        // Incoming messages handler
        incomingMessenger = new Messenger(new Handler(this));
        gattManager = new GattOperationManager(this, this);
        // Moves from CREATED to INITIAL and logs that transition.
        setState(BTClientConnState.INITIAL);

    }

    /**
     * Reports MSG_DEVICE_DISCONNECTED to the client at once rather than waiting for the GATT
     * callback, cancels any pending laser start, and falls back to REGISTERED even when no device
     * was connected.
     */
    private void disconnectDevice() {
        Log.d(TAG, "disconnectDevice()");
        gattManager.clear();
        gattManager.disconnect();
        startLaserAfterConnection = false;

        sendMessage(Message.obtain(null, MSG_DEVICE_DISCONNECTED, null));
        // Cleared after the message is sent; delayed laser runnables check for null and so do
        // nothing after this.
        connectedDeviceStrategy = null;

        setState(BTClientConnState.REGISTERED);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding only reaches BOUND; the client still has to send MSG_REGISTER before any event
        // is delivered.
        setState(BTClientConnState.BOUND);
        return incomingMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        setState(BTClientConnState.INITIAL);
        // Returning false tells the system not to call onRebind for later binds.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        super.onStartCommand(intent, flags, startId);

        // The system will not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Drops the GATT link and tells the client before the service goes away.
        disconnectDevice();
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The Handler's own handleMessage is empty, so the return value only marks a message as
        // handled (true) or rejected or unknown (false).
        switch (msg.what) {
            case MSG_REGISTER:
                Log.d(TAG, "MSG_REGISTER received");
                // replyTo of the register message becomes the only destination for sendMessage.
                connectionMessenger = msg.replyTo;
                sendMessage(Message.obtain(null, MSG_REGISTER));
                setState(BTClientConnState.REGISTERED);
                return true;

            case MSG_UNREGISTER:
                Log.d(TAG, "MSG_UNREGISTER received");
                // The acknowledgement goes out before disconnectDevice, so the client sees
                // MSG_UNREGISTER and then MSG_DEVICE_DISCONNECTED.
                sendMessage(Message.obtain(null, MSG_UNREGISTER));
                setState(BTClientConnState.BOUND);

                disconnectDevice();

                return true;

            case MSG_DEVICE_CONNECT:
                Log.d(TAG, "MSG_DEVICE_CONNECT received msg.obj: " + msg.obj);

                // msg.obj must be a String address; any other type throws ClassCastException.
                // CONNECTING is set only after connect returns.
                gattManager.connect((String) msg.obj); // obj is address

                setState(BTClientConnState.CONNECTING);
                return true;
            case MSG_DEVICE_DISCONNECT:
                Log.d(TAG, "MSG_DEVICE_DISCONNECT received");

                disconnectDevice();

                return true;
            case MSG_RENAME_SPIKE:
                Log.d(TAG, "MSG_RENAME_SPIKE received");

                return true;

            case MSG_READ_DEVICE_INFO:
                // Silently ignored when no device strategy exists yet.
                if (connectedDeviceStrategy != null) {
                    connectedDeviceStrategy.readDeviceInfo();
                }
                return true;

            case MSG_SET_SKIP_DISTANCE:
                Log.d(TAG, "MSG_SET_SKIP_DISTANCE received");
                // Accepted only while CONNECTED; only a Kahu strategy acts on it, and for other
                // strategies the request is dropped yet still returns true. msg.obj must be an
                // Integer.
                if (mConnState.equals(BTClientConnState.CONNECTED)) {
                    if (connectedDeviceStrategy instanceof KahuDeviceStrategy) {
                        Integer skipDistance = (Integer) msg.obj;
                        ((KahuDeviceStrategy) connectedDeviceStrategy).setSkipDistance(skipDistance);
                    }

                } else {
                    logUnspectedState(BTClientConnState.CONNECTED);
                    return false;
                }

                return true;

            case MSG_START_LASER:
                Log.d(TAG, "MSG_START_LASER received");
                // Example: connected 300 ms ago gives delay 700, so a Spike V1 starts 700 ms
                // later; connected 1500 ms ago gives delay -500, logged as 0.5 seconds ago, and
                // the laser starts now. Other strategies ignore the delay.
                if (mConnState.equals(BTClientConnState.CONNECTED)) {
                    // Spike V1 devices get the LASER start delayed until one second after connection
                    long connectedSinceDuration = System.currentTimeMillis() - mConnectedSince;
                    long timeToStart = 1000L;
                    long delay = timeToStart - connectedSinceDuration;
                    if (delay > 0 && connectedDeviceStrategy instanceof SpikeDeviceStrategy) {
                        Log.d(TAG, String.format(Locale.US, "Delaying LASER start for another %d ms", delay));
                        // Posted to the main looper; the runnable re-checks the strategy because
                        // the device may disconnect during the wait.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "Starting LASER after connection. Spike V1");
                                if (connectedDeviceStrategy != null) {
                                    connectedDeviceStrategy.startLaser();
                                }
                            }
                        }, delay);
                        return true;
                    }
                    Log.d(TAG, String.format(Locale.US,
                            "Connection established %f seconds ago. Starting LASER now",
                            -delay / 1000.0));

                    // Safe to dereference because CONNECTED is set only after a strategy has been
                    // assigned in onServicesDiscovered, and every shown path that clears the
                    // strategy also leaves CONNECTED.
                    connectedDeviceStrategy.startLaser();

                } else {
                    logUnspectedState(BTClientConnState.CONNECTED);
                    // The request is remembered and replayed after the next successful service
                    // discovery, even though false is returned here.
                    startLaserAfterConnection = true;
                    return false;
                }

                return true;
            case MSG_STOP_LASER:
                Log.d(TAG, "MSG_STOP_LASER received");
                if (mConnState.equals(BTClientConnState.CONNECTED)) {
                    // Relies on the same CONNECTED-implies-strategy rule as the start case.
                    connectedDeviceStrategy.stopLaser();

                } else {
                    logUnspectedState(BTClientConnState.CONNECTED);
                    return false;
                }

                return true;

            default:
                Log.d(TAG, "Unknown message received: `" + msg.toString() + "`");
                return false;
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.d(TAG, "onConnectionStateChange() status=" + status);

        // A successful STATE_CONNECTED only logs; CONNECTED is reached later, in
        // onServicesDiscovered. A failed one is reported to the client as a disconnect.
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            Log.d(TAG, "Gatt STATE_CONNECTED");
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "Gatt STATE_CONNECTED error status" + status);
                sendMessage(Message.obtain(null, MSG_DEVICE_DISCONNECTED));
            }
        } else if (newState == BluetoothGatt.STATE_DISCONNECTING) {
            Log.d(TAG, "STATE_DISCONNECTING");
            // STATE_DISCONNECTING is forwarded to the client only when the service is in
            // INITIATING_DISCONNECTION; otherwise it is just logged.
            if (!mConnState.equals(BTClientConnState.INITIATING_DISCONNECTION)) {
                logUnspectedState(BTClientConnState.CONNECTED);
            } else {
                sendMessage(Message.obtain(null, MSG_DEVICE_DISCONNECTING, null));
                setState(BTClientConnState.DISCONNECTING);
            }
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            Log.d(TAG, "Gatt STATE_DISCONNECTED");
            // A disconnect outside the connecting, connected or disconnecting states is reported
            // as MSG_DEVICE_ERROR_UNKNOWN with the GATT status in arg1.
            if (!mConnState.isConnectedOrChangingConnectionState()) {
                logUnspectedState(BTClientConnState.DISCONNECTING);
                Message msg = Message.obtain(null, MSG_DEVICE_ERROR_UNKNOWN);
                msg.arg1 = status;
                sendMessage(msg);
            } else {
                if (connectedDeviceStrategy != null) {
                    // The strategy is notified first, then the client, then the strategy is
                    // dropped.
                    connectedDeviceStrategy.onDisconnect();
                }
                sendMessage(Message.obtain(null, MSG_DEVICE_DISCONNECTED, null));
                connectedDeviceStrategy = null;

                setState(BTClientConnState.REGISTERED);

                if (mDeregister) {
                    Log.d(TAG, "Progessing on DEREGISTRATION ...");
                    handleMessage(Message.obtain(null, MSG_UNREGISTER));
                    mDeregister = false;
                }
            }
        } else if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.d(TAG, "MSG_DEVICE_CONNECTION_ERROR");
            sendMessage(Message.obtain(null, MSG_DEVICE_CONNECTION_ERROR));
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // A failed discovery reports a disconnect and sets DISCONNECTED without calling
        // disconnectDevice.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            sendMessage(Message.obtain(null, MSG_DEVICE_DISCONNECTED));
            setState(BTClientConnState.DISCONNECTED);
        } else {
            // The device object gets the service's incoming Messenger and is handled on the main
            // looper; the strategy talks to it through the wrapped device Messenger.
            final SpikeDevice connectedDevice = new SpikeDevice(
                    gatt.getDevice().getAddress(),
                    gatt.getDevice().getName(),
                    incomingMessenger);
            Handler deviceHandler = new Handler(getMainLooper(), connectedDevice);

            Messenger deviceMessenger = new Messenger(deviceHandler);
            DeviceMessengerWrapper deviceMessengerWrapper = new DeviceMessengerWrapper(deviceMessenger);

            // Pick the device strategy from the advertised GATT service
            if (gatt.getService(UUID.fromString("38EC78D6-0000-4C20-A219-0FC9BAFC1AFF")) != null) {
                connectedDeviceStrategy = new SpikeDeviceStrategy().onCreate(deviceMessengerWrapper, gattManager);
            } else if (gatt.getService(UUID.fromString("45500000-4442-5364-744C-535047656B69")) != null) {
                connectedDeviceStrategy = new PopeyeDeviceStrategy().onCreate(deviceMessengerWrapper, gattManager);
            } else if (gatt.getService(UUID.fromString("75680000-614B-2E64-744C-535047656B69")) != null) {
                connectedDeviceStrategy = new KahuDeviceStrategy().onCreate(deviceMessengerWrapper, gattManager);
            }
            if (connectedDeviceStrategy == null) {
                // No recognised service means the device is unsupported, so the link is dropped
                // and the client gets MSG_DEVICE_DISCONNECTED instead of MSG_DEVICE_CONNECTED.
                disconnectDevice();
                return;
            }
            // The strategy is set up before the client learns of the connection and before
            // CONNECTED allows laser commands.
            connectedDeviceStrategy.onConnect();

            sendMessage(Message.obtain(null, MSG_DEVICE_CONNECTED, connectedDevice));
            mConnectedSince = System.currentTimeMillis();
            setState(BTClientConnState.CONNECTED);
            // A laser start queued while connecting runs now; unlike MSG_START_LASER, a Spike V1
            // here always waits the full 1000 ms because the connection has just been made.
            if (startLaserAfterConnection) {
                startLaserAfterConnection = false;
                // Spike V1 devices get the LASER start delayed by one second
                if (connectedDeviceStrategy instanceof SpikeDeviceStrategy) {
                    Log.d(TAG, "Delaying LASER start for another second");
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Starting LASER after connection. Spike V1");
                            if (connectedDeviceStrategy != null) {
                                connectedDeviceStrategy.startLaser();
                            }
                        }
                    }, 1000);
                } else {
                    Log.d(TAG, "Starting LASER after connection. Not a Spike V1");
                    connectedDeviceStrategy.startLaser();
                }
            }
        }

    }


    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications that arrive before a strategy exists or after disconnect are dropped.
        if (connectedDeviceStrategy != null) {
            connectedDeviceStrategy.onCharacteristicChanged(gatt, characteristic);
        }

    }

    /**
     * Called by the service for every event; with no registered client the message is only logged,
     * and a RemoteException from a dead client is logged rather than thrown, so callers always
     * carry on.
     */
    public void sendMessage(Message msg) {
        try {
            if (connectionMessenger != null) {
                Log.d(TAG, "sending message msg: " + msg.toString());
                connectionMessenger.send(msg);
            } else {
                Log.e(TAG, "sendMessage(" + msg.toString() + "') BUT connection is NULL");
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Lost connection to connectionMessenger", e);
        }
    }

    public void setGattManager(GattOperationManager gattManager) {
        // Replaces the manager made in the constructor; later connect, disconnect and strategy
        // creation use the new instance.
        this.gattManager = gattManager;
    }

    private void logState(BTClientConnState stateBefore, BTClientConnState stateAfter) {
        if (LOG_STATE) {
            Log.d(TAG, String.format(Locale.US, "conn: %s -> %s ", stateBefore.toString(), stateAfter.toString()));
        }
    }

    /**
     * Logs the state the caller expected next to the actual current state; it does not change
     * state.
     */
    private void logUnspectedState(BTClientConnState expectedState) {
        if (LOG_STATE) {
            Log.w(TAG, String.format(Locale.US, "NOT IN %s STATE. CURRENT STATE %s", expectedState, mConnState));
        }
    }

    private void setState(BTClientConnState newState) {
        // Every transition passes through here, so each one is logged with its previous state.
        logState(mConnState, newState);
        mConnState = newState;
    }

    private enum BTClientConnState {
        CREATED,
        INITIAL,
        BOUND,
        REGISTERING,
        REGISTERED,
        CONNECTING,
        CONNECTED,
        INITIATING_DISCONNECTION,
        DISCONNECTING,
        DISCONNECTED,
        DEREGISTERING,
        DEREGISTERED,
        ERROR;

        /**
         * True for the four states in which a GATT disconnect is expected; onConnectionStateChange
         * uses it to tell a normal disconnect from an unknown error.
         */
        boolean isConnectedOrChangingConnectionState() {
            return (this == CONNECTING) ||
                    (this == CONNECTED) ||
                    (this == DISCONNECTING) ||
                    (this == INITIATING_DISCONNECTION);
        }
    }

}
