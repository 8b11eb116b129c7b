/*
 * Keeps at most one XPopup loading dialog on screen through one static reference: showLoading
 * replaces whatever is showing and dismissLoading closes it.
 */
package com.renterel.ble.foloveyou.tool;

import android.app.Activity;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;

/**
 * 通用加载框，同一时间只显示一个
 */
public class CommLoading {

    /**
     * The dialog now showing, or null when none is; it is static and shared across screens, so a
     * call from any activity closes the latest dialog.
     */
    private static LoadingPopupView loadingPopupView;

    public static void showLoading(Activity activity, String msg) {
        // A new call closes the one still showing, so dismissLoading always reaches the latest.
        dismissLoading();
        loadingPopupView = new XPopup.Builder(activity).asLoading(msg);
        loadingPopupView.show();
    }

    public static void dismissLoading() {
        if (loadingPopupView != null) {
            loadingPopupView.dismiss();
            loadingPopupView = null;
        }
    }
}
