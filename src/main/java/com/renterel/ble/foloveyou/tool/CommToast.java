/*
 * Shows msg as a short-duration Android toast; nothing is cached, so each call makes a new toast.
 */
package com.renterel.ble.foloveyou.tool;

import android.content.Context;
import android.widget.Toast;

/**
 * 通用提示
 */
public class CommToast {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
