// Replacement for XPopup's LoadingPopupView: a spinning ProgressBar and a title in an Android dialog.
package com.lxj.xpopup.impl;

import android.app.Dialog;

import com.lxj.xpopup.core.BasePopupView;

public class LoadingPopupView extends BasePopupView {
    public LoadingPopupView(Dialog dialog) {
        super(dialog);
    }
}
