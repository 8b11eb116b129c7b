// Replacement for FastBle's BleNotifyCallback over android.bluetooth: the outcome of
// BleManager.notify, then each value the characteristic notifies.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
