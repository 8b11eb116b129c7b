// Replacement for FastBle's BleException over android.bluetooth: the reason an operation failed.
package com.clj.fastble.exception;

/**
 * Only a message here; FastBle's BleException also holds a code.
 */
public class BleException extends Exception {

    public BleException(String description) {
        super(description);
    }
}
