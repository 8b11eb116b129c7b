/*
 * Supplies the IM SDK's start-up options and the path of its cache folder.
 */
package com.renterel.ble.foloveyou.wangyi;

import android.content.Context;

import com.netease.nimlib.sdk.SDKOptions;

/**
 * The IM SDK's start options and its cache folder.
 */
public class NimSDKOptionConfig {
    public static SDKOptions getSDKOptions(Context context) {
        // A new SDKOptions on every call, with its library defaults unchanged.
        return new SDKOptions();
    }

    public static String getAppCacheDir(Context context) {
        // The folder "nim" under the app's external cache directory; it is not created here.
        return context.getExternalCacheDir().getAbsolutePath() + "/nim";
    }
}
