/*
 * Loads images through Glide with one drawable reused as placeholder and error image; the second
 * method also fixes the decoded size.
 */
package com.renterel.ble.foloveyou.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Glide 加载图片；同一张图兼作占位图和失败图
 */
public class GlideUtil {

    public static void displayImage(Context context, Object model, ImageView imageView, int defaultRes) {
        Glide.with(context).load(model).placeholder(defaultRes).error(defaultRes).into(imageView);
    }

    public static void displayImgWithSize(Context context, String url, ImageView imageView, int defaultRes, int width, int height) {
        // override makes Glide decode to width by height pixels, whatever size the view has.
        Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes).override(width, height).into(imageView);
    }
}
