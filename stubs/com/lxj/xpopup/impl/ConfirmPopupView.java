// Replacement for XPopup's ConfirmPopupView: a title, a message and cancel/confirm buttons in an Android AlertDialog.
package com.lxj.xpopup.impl;

import android.app.Dialog;

import com.lxj.xpopup.core.BasePopupView;

public class ConfirmPopupView extends BasePopupView {
    public ConfirmPopupView(Dialog dialog) {
        super(dialog);
    }
}
