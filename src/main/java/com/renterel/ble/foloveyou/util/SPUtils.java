/*
 * Stores and reads string values in the app's private "share_data" preferences file, fetched again
 * on every call.
 */
package com.renterel.ble.foloveyou.util;

import android.content.Context;

public class SPUtils {

    private static final String FILE_NAME = "share_data";

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, so the call returns before the value is
        // persisted.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
