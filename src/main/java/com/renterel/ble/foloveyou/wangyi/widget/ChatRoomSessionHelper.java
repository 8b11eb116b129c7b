/*
 * init has an empty body, so calling it any number of times has no effect.
 */
package com.renterel.ble.foloveyou.wangyi.widget;

/**
 * Set-up of chat room sessions. The app has no chat rooms, so nothing is registered.
 */
public class ChatRoomSessionHelper {
    public static void init() {
    }
}
