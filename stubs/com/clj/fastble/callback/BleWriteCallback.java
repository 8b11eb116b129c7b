// Replacement for FastBle's BleWriteCallback over android.bluetooth: called for each packet of a
// split write (current of total, the bytes just written), or once on failure.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
