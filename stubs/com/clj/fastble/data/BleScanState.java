// Replacement for FastBle's BleScanState over android.bluetooth: whether BleManager is scanning.
package com.clj.fastble.data;

public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
