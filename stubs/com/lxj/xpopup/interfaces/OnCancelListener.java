// Replacement for XPopup's OnCancelListener: the cancel button of a confirm or input popup.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
