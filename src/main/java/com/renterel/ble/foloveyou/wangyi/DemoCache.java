/*
 * Static holder for the application context and the current IM account, shared by the IM helpers.
 * setContext must run before anything that calls getContext, such as Preferences.
 */
package com.renterel.ble.foloveyou.wangyi;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The application context and the signed-in IM account, for the IM glue.
 */
public class DemoCache {
    private static Context context;
    private static String account;

    public static void setContext(Context context) {
        // Only the long-lived application context is kept, so a passed activity is not held by
        // this static field.
        DemoCache.context = context.getApplicationContext();
    }

    public static Context getContext() {
        // Null until setContext has run.
        return context;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
    }

    /** The notification settings used until the user has saved some. */
    public static StatusBarNotificationConfig getNotificationConfig() {
        // A new default config on every call; nothing is read from saved settings.
        return new StatusBarNotificationConfig();
    }
}
