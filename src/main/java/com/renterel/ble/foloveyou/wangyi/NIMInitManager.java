/*
 * One eagerly created instance is shared through getInstance; its init takes a register flag and
 * has an empty body.
 */
package com.renterel.ble.foloveyou.wangyi;

/**
 * Global IM observers set up at start. The app reacts to no global IM notice (broadcasts, system
 * messages), so none is registered.
 */
public class NIMInitManager {
    private static final NIMInitManager instance = new NIMInitManager();

    public static NIMInitManager getInstance() {
        return instance;
    }

    public void init(boolean register) {
    }
}
