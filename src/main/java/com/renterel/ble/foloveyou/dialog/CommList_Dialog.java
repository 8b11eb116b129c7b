/*
 * setData and setCallBack must be called before show, because show reads list and callBack
 * directly. Each show builds a new AlertDialog from the current values.
 */
package com.renterel.ble.foloveyou.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renterel.ble.foloveyou.interface_.CommCallBack;

import java.util.List;

/**
 * 通用列表选择框：点一项后关闭，并把该项的下标（int）交给回调
 */
public class CommList_Dialog {

    private final Context context;
    private List<String> list;
    private boolean showCancel;
    private CommCallBack callBack;

    public CommList_Dialog(Context context) {
        this.context = context;
    }

    /**
     * showCancel 为 true 时底部有取消按钮
     */
    public void setData(List<String> list, boolean showCancel) {
        this.list = list;
        this.showCancel = showCancel;
    }

    public void setCallBack(CommCallBack callBack) {
        this.callBack = callBack;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(list.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The callback gets which, the 0-based position, so the third entry gives
                        // 2.
                        callBack.onResult(which);
                    }
                });
        if (showCancel) {
            // A null listener just closes the dialog, so cancel never reaches the callback.
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }
}
