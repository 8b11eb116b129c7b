/*
 * init has an empty body, so calling it any number of times has no effect.
 */
package com.renterel.ble.foloveyou.wangyi;

/**
 * Set-up of the real-time session kit. The app opens no real-time session, so there is no
 * provider to hand it.
 */
public class RTSHelper {
    public static void init() {
    }
}
