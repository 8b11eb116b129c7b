/*
 * Small view and path helpers: converting dp to pixels, and giving the picture paths that image
 * views load.
 */
package com.renterel.ble.foloveyou.util;

import android.content.Context;

import com.renterel.ble.foloveyou.constant.AppConfig;

public class Util {

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 5 dp at density 1.5 gives 7.5 + 0.5 = 8
        // px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The app has no source of goods pictures, so this gives no address and the callers' Glide
     * placeholder shows.
     */
    public static String getGoodsImg() {
        // An empty string, always, whatever the goods.
        return "";
    }

    /**
     * 本地头像文件 head.jpg 的路径；文件不存在时 Glide 显示占位图
     */
    public static String getHeadImg() {
        // Built from the head folder on every call; the file itself is neither checked nor created
        // here.
        return AppConfig.getHeadFolderPath() + "/head.jpg";
    }
}
