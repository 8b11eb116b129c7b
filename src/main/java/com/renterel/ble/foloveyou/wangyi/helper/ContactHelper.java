/*
 * init has an empty body, so calling it once or more than once changes nothing.
 */
package com.renterel.ble.foloveyou.wangyi.helper;

/**
 * Set-up of the UI kit's contact list. The app's friends come from its own server, not from the
 * kit, so there is no contact provider to set.
 */
public class ContactHelper {
    public static void init() {
    }
}
