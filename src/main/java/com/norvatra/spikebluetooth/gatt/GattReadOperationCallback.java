package com.norvatra.spikebluetooth.gatt;

/**
 * This interface is a callback for GattReadOperation.
 * It allows acting upon the result of a read of a given characteristic.
 */
public interface GattReadOperationCallback<T> {
    /**
     * If the read succeeded, it calls this method with e = null, and the value as a string
     * Otherwise, this method is called with value null, and an exception
     * @param value: value read from the characteristic, as a String
     * @param e: exception occured during the operation.
     */
    void onRead(T value, GattOperationException e);
}
