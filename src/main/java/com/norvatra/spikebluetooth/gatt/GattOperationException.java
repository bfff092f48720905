/*
 * Unchecked error for a failed operation; the manager's dequeue catches it and moves on.
 */
package com.norvatra.spikebluetooth.gatt;

public class GattOperationException extends RuntimeException{
    public GattOperationException(String msg) {
        super(msg);
    }
}
