/*
 * Serialises GATT work for one device: each request becomes an operation object in one of two
 * queues, and only one operation is current at a time. Connection requests are drained from the
 * main looper after a short delay. Reads, writes and notification setup are drained directly once
 * services have been discovered. The manager is itself the GATT callback: completion callbacks
 * free the current operation and pull the next one, and connection state changes adopt, close or
 * reset the shared connection before listeners are told.
 */
package com.norvatra.spikebluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GattOperationManager extends BluetoothGattCallback {
    private static final String TAG = GattOperationManager.class.getSimpleName();

    private Context mContext;
    private Callbacks mCallbacks;

    /**
     * Shared connection passed to every operation. It is set only when a CONNECTED callback
     * reports a different connection, and it is nulled on disconnect or on a failed connection.
     */
    private BluetoothGatt mBluetoothGatt;

    // Connection operations are kept in their own queue, apart from other operations.
    private Queue<GattOperation> mConnectionQueue;
    /**
     * Holds read, write and notification operations. They run only after discovery, and the queue
     * is emptied on disconnect and on connection failure.
     */
    private Queue<GattOperation> mOperationQueue;

    /**
     * Connection dequeues run on the main looper, whatever thread called connect.
     */
    private void initConnQueueHandler() {
        mConnectionQueueHandler = new Handler(Looper.getMainLooper());
        mConnectionQueueDequeueRunnable = new Runnable() {
            @Override
            public void run() {
                dequeue(mConnectionQueue);
            }
        };
    }

    private Handler mConnectionQueueHandler ;
    private Runnable mConnectionQueueDequeueRunnable;
    private static final int CONN_QUEUE_DELAY_MS = 40;

    /**
     * Single slot shared by both queues; while it is set, dequeue starts nothing.
     */
    private GattOperation mCurrentOperation;
    /**
     * Set true by the first services-discovered callback, whatever its status; clear(), disconnect
     * and a disconnected state reset it.
     */
    private boolean mServicesDiscovered;

    private int retryTimes = 0;
    /**
     * With 40 ms between checks, the counts 1 to 4 pass and the fifth busy check, about 200 ms
     * after the first, exceeds this limit and drops the current operation.
     */
    private static final int MAX_RETRIE_TIMES = 4;

    public GattOperationManager(Context context, Callbacks callbacks) {
        this.mContext = context;
        this.mCallbacks = callbacks;
        initConnQueueHandler();
        this.mConnectionQueue = new ConcurrentLinkedQueue<>();
        this.mOperationQueue = new ConcurrentLinkedQueue<>();
    }

    public interface Callbacks {
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        public void onServicesDiscovered(BluetoothGatt gatt, int status);
    }

    /**
     * Each scheduled run starts one queued connection and moves to the next only if that one
     * throws.
     */
    public void connect(String deviceMacAddress) {
        Log.d(TAG, "Queueing connection for " + deviceMacAddress);
        mConnectionQueue.add(new GattConnectionOperation(mContext, deviceMacAddress, this));
        dequeueConnection();
    }

    /**
     * Disconnects and closes at once instead of queueing, and drops pending operations. The
     * connection queue stays as it is; the discovered flag, the stored connection and the current
     * operation are reset, because a closed connection reports no disconnect callback.
     */
    public void disconnect() {
        Log.d(TAG, "Disconnecting gatt");

        final GattDisconnectionOperation operation = new GattDisconnectionOperation();
        operation.execute(mBluetoothGatt);

            try {
                mBluetoothGatt.close();
            } catch (Exception e) {
                Log.d(TAG, "Gatt.close()", e);
            }

        mOperationQueue.clear();
        mBluetoothGatt = null;
        mServicesDiscovered = false;
        setCurrentOperation(null);
    }

    /**
     * Also resets the discovered flag and the connection queue. It then feeds a synthetic
     * successful DISCONNECTED into the handler, so listeners are told and the stored connection is
     * dropped without waiting for the stack.
     */
    public void disconnectImmediately() {
        Log.d(TAG, "Disconnecting gatt immediately");
        BluetoothGatt bluetoothGatt = mBluetoothGatt;
        disconnect();
        clear();
        onConnectionStateChange(bluetoothGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }


    /**
     * Each request is queued first. Before discovery it waits until onServicesDiscovered starts
     * it; after discovery, dequeue runs it now only if no other operation is in flight.
     */
    public void writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, String value) {
        Log.d(TAG, "Writing " + value + " to characteristic " + characteristicUuid.toString());
        mOperationQueue.add(new GattWriteCharacteristicOperation(serviceUuid, characteristicUuid, value));
        if(mServicesDiscovered) {
            dequeue(mOperationQueue);
        } else {
            Log.w(TAG, "NO services discovered. Not executing operation");
        }
    }
    public void writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        Log.d(TAG, "Writing " + Arrays.toString(value) + " to characteristic " + characteristicUuid.toString());
        mOperationQueue.add(new GattWriteCharacteristicOperation(serviceUuid, characteristicUuid, value));
        if(mServicesDiscovered) {
            dequeue(mOperationQueue);
        } else {
            Log.w(TAG, "NO services discovered. Not executing operation");
        }
    }

    /**
     * This operation finishes through onDescriptorWrite, because its last step is a descriptor
     * write.
     */
    public void setCharacteristicNotification(UUID serviceUuid, UUID characteristicUuid) {
        Log.d(TAG, "Setting notification for characteristic " + characteristicUuid.toString());
        mOperationQueue.add(new GattSetCharacteristicNotificationOperation(serviceUuid, characteristicUuid));
        if(mServicesDiscovered) {
            dequeue(mOperationQueue);
        } else {
            Log.w(TAG, "NO services discovered. Not executing operation");
        }
    }

    /**
     * The callback receives the string value on success, or null and the exception when the lookup
     * fails.
     */
    public void readCharacteristic(UUID serviceUuid, UUID characteristicUuid, GattReadOperationCallback callback ) {
        Log.d(TAG, "Reading characteristic " + characteristicUuid.toString());
        mOperationQueue.add(new GattReadCharacteristicOperation(serviceUuid, characteristicUuid, callback));
        if(mServicesDiscovered) {
            dequeue(mOperationQueue);
        } else {
            Log.w(TAG, "NO services discovered. Not executing operation");
        }
    }


    @Override
    public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        super.onConnectionStateChange(bluetoothGatt, status, newState);
        Log.d(TAG, "onConnectionStateChange: " + bluetoothGatt + ", " + status + ", " + newState);

        // Any state change ends the in-flight operation, which frees the slot for the connection
        // queue.
        setCurrentOperation(null);

        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            Log.d(TAG, "Connected, discovering services");
            // A connection opened by GattConnectionOperation reaches the manager only here; an
            // older stored connection is closed before the new one is adopted.
            if (bluetoothGatt != mBluetoothGatt) {
                Log.w(TAG, "onConnectionstateChangeg to CONNECTED but the previous gutt was not null");
                closeGattIfNeeded(mBluetoothGatt);
                mBluetoothGatt = bluetoothGatt;
            }

            mBluetoothGatt.discoverServices();
            // clear the connection queue when it has been established
            mConnectionQueue.clear();
        } else if(newState == BluetoothProfile.STATE_DISCONNECTING) {
            Log.d(TAG, "Gatt disconnecting, hitting conn queue");
            mCallbacks.onConnectionStateChange(bluetoothGatt, status, newState);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.d(TAG, "Gatt disconnected, hitting conn queue");
            mCallbacks.onConnectionStateChange(bluetoothGatt, status, newState);
            if (bluetoothGatt != mBluetoothGatt) {
                closeGattIfNeeded(bluetoothGatt);
            }
            closeGattIfNeeded(mBluetoothGatt);
            mBluetoothGatt = null;
            mServicesDiscovered = false;
            mOperationQueue.clear();
        } else {
            Log.d(TAG, "Connection failed, hitting conn queue");
            resetAndDequeueConnection();
        }
        mCallbacks.onConnectionStateChange(bluetoothGatt, status, newState);
    }


    /**
     * Drops the connection and its pending operations, then schedules the next connection attempt
     * after the delay.
     */
    private void resetAndDequeueConnection() {
        closeGattIfNeeded(mBluetoothGatt);
        mBluetoothGatt = null;
        mOperationQueue.clear();
        dequeueConnection();
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        super.onServicesDiscovered(bluetoothGatt, status);
        Log.d(TAG, "Services discovered");
        // The flag is set even when discovery fails; only a success status starts draining the
        // operation queue.
        mServicesDiscovered = true;
        mCallbacks.onServicesDiscovered(bluetoothGatt, status);

        if(status == BluetoothGatt.GATT_SUCCESS) {
            dequeue(mOperationQueue);
        }
    }



    /**
     * Removing the pending runnable first keeps at most one dequeue scheduled, so a burst of calls
     * within 40 ms becomes a single run.
     */
    public void dequeueConnection() {
        mConnectionQueueHandler.removeCallbacks(mConnectionQueueDequeueRunnable);
        mConnectionQueueHandler.postDelayed(mConnectionQueueDequeueRunnable, CONN_QUEUE_DELAY_MS);
    }

    /**
     * Starts the head of the given queue only when the shared slot is empty, so a connection also
     * waits for an in-flight read or write.
     */
    public synchronized void dequeue( Queue<GattOperation> operationQueue) {

        if(getCurrentOperation() == null && !operationQueue.isEmpty()) {
            GattOperation operation = operationQueue.poll();
            String type = operationQueue != mConnectionQueue ? "operation" : "connection";
            Log.d(TAG, String.format(Locale.US, "Dequeueing %s with size %d, operation %s", type, operationQueue.size(), operation.toString()));

            setCurrentOperation(operation);
            // A thrown GattOperationException skips that entry: the slot is freed and the next
            // entry is tried, with one recursion per failing entry.
            try{
                getCurrentOperation().execute(mBluetoothGatt);
            } catch (GattOperationException e) {
                Log.e(TAG, "GattOperationException", e);
                setCurrentOperation(null);
                dequeue(operationQueue);
            }
        } else {
            GattOperation operation = getCurrentOperation();
            if(operation != null) {
                String type = operationQueue != mConnectionQueue ? "operation" : "connection";
                Log.d(TAG, String.format(Locale.US, "Queue %s is busy with operation %s", type, operation.toString()));

                // Only the connection queue retries by itself; a busy operation queue waits for a
                // completion callback to call dequeue again.
                if (!operationQueue.isEmpty() && operationQueue == mConnectionQueue) {

                    ++retryTimes;
                    if(retryTimes > MAX_RETRIE_TIMES) {
                        Log.w(TAG, String.format(Locale.US, "Timeout waiting for operation '%s' to complete. Killing current operation and continuing ", operation.toString()));
                        // The next check, 40 ms later, finds the slot empty and starts the queued
                        // connection.
                        mCurrentOperation = null;
                    }
                    Log.d(TAG, "Delaying connection operation till next cycle .. Operation in progress");
                    mConnectionQueueHandler.postDelayed(mConnectionQueueDequeueRunnable, CONN_QUEUE_DELAY_MS);
                }
            } else {
                if (operationQueue.isEmpty()) {
                    String type = operationQueue != mConnectionQueue ? "operation" : "connection";
                    Log.d(TAG, "Queue " + type + " empty");
                }
            }
        }
    }


    @Override
    public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(bluetoothGatt, characteristic);
        mCallbacks.onCharacteristicChanged(bluetoothGatt, characteristic);
    }
    /**
     * Assumes the in-flight operation is the read that issued this request; its callback gets the
     * value before the slot is freed.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(bluetoothGatt, characteristic, status);
        GattOperation operation = getCurrentOperation();
        if (operation instanceof GattReadCharacteristicOperation) {
            ((GattReadCharacteristicOperation) operation).onRead(characteristic);
        }

        setCurrentOperation(null);
        dequeue(mOperationQueue);
    }
    /**
     * Write and descriptor callbacks end the current operation whatever the status, then start the
     * next queued one.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(bluetoothGatt, characteristic, status);
        setCurrentOperation(null);
        dequeue(mOperationQueue);
    }
    @Override
    public void onDescriptorRead(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(bluetoothGatt, descriptor, status);
        setCurrentOperation(null);
        dequeue(mOperationQueue);
    }
    @Override
    public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(bluetoothGatt, descriptor, status);
        setCurrentOperation(null);
        dequeue(mOperationQueue);
    }


    public synchronized GattOperation getCurrentOperation() {
        return mCurrentOperation;
    }

    /**
     * Every slot change, null included, restarts the busy count for the connection queue.
     */
    public synchronized void setCurrentOperation(GattOperation currentOperation) {
        // reset the retry times
        this.retryTimes = 0;
        this.mCurrentOperation = currentOperation;
    }

    /**
     * Later operations wait for a new services-discovered callback, and both queues are dropped;
     * the connection and the current operation are left untouched.
     */
    public void clear() {
        Log.d(TAG, "clear()");
        mServicesDiscovered = false;
        mConnectionQueue.clear();
        mOperationQueue.clear();
    }

    private void closeGattIfNeeded(BluetoothGatt bluetoothGatt) {
        if (bluetoothGatt != null) {
            try {
                bluetoothGatt.close();
            } catch (Exception e) {
                Log.w(TAG, "While closing current gatt", e);
            }
        }
    }

}
