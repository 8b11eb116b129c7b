/*
 * Builds a title-less dialog that shows one image loaded by Glide from url; the dialog is returned
 * unshown, so the caller must call show().
 */
package com.renterel.ble.foloveyou.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class DialogCreator {

    /**
     * 大图预览对话框；url 为空时返回 null
     */
    public static Dialog createPreviewImageDialog(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(context);
        // Adjusting view bounds keeps the image's aspect ratio when the dialog sizes the view.
        imageView.setAdjustViewBounds(true);
        dialog.setContentView(imageView);
        Glide.with(context).load(url).into(imageView);
        return dialog;
    }
}
