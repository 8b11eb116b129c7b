/*
 * Thin forwarder to android.util.Log: each overload passes its arguments straight through, and
 * those without a tag use the fixed TAG, so their lines appear together under one filter.
 */
package com.renterel.ble.foloveyou.tool;

/**
 * 日志工具，转给 android.util.Log；只传内容时用默认标签
 */
public class Log {

    /**
     * Shared tag for the one-argument overloads.
     */
    private static final String TAG = "TAG";

    /**
     * Debug output has only the tagged form.
     */
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
