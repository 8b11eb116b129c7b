// Replacement for FastBle's BleScanRuleConfig over android.bluetooth: how long a scan runs and
// whether connections made by BleManager use autoConnect.
package com.clj.fastble.scan;

public class BleScanRuleConfig {

    private boolean autoConnect;
    private long scanTimeOut = 10000;

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {

        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setAutoConnect(boolean autoConnect) {
            config.autoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            config.scanTimeOut = timeOut;
            return this;
        }

        /**
         * Returns the builder's one config, so setters called later still change it; FastBle's
         * build makes a new config each time.
         */
        public BleScanRuleConfig build() {
            return config;
        }
    }
}
