// Replacement for XPopup's builder over Android dialogs (android.app.AlertDialog, EditText, ProgressBar); only the members the app calls.
package com.lxj.xpopup;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {

    public static class Builder {
        private final Context context;
        private boolean dismissOnTouchOutside = true;
        private boolean autoOpenSoftInput;
        private boolean moveUpToKeyboard;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            dismissOnTouchOutside = dismiss;
            return this;
        }

        /** The keyboard opens with an input popup. */
        public Builder autoOpenSoftInput(boolean open) {
            autoOpenSoftInput = open;
            return this;
        }

        /** The popup is resized to stay above the keyboard. */
        public Builder moveUpToKeyboard(boolean moveUp) {
            moveUpToKeyboard = moveUp;
            return this;
        }

        /** Cancel calls cancelListener, confirm calls confirmListener; both close the popup. Either listener may be null. */
        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelBtnText,
                                          CharSequence confirmBtnText, OnConfirmListener confirmListener,
                                          OnCancelListener cancelListener, boolean isHideCancel) {
            // A null or empty confirmBtnText or cancelBtnText leaves that AlertDialog button
            // hidden, whereas XPopup shows its default button text.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setMessage(content)
                    .setPositiveButton(confirmBtnText, (dialog, which) -> {
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                        }
                    });
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            if (!isHideCancel) {
                builder.setNegativeButton(cancelBtnText, (dialog, which) -> {
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                });
            }
            return new ConfirmPopupView(create(builder));
        }

        public LoadingPopupView asLoading(CharSequence title) {
            LinearLayout layout = new LinearLayout(context);
            int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(context));
            TextView text = new TextView(context);
            text.setText(title);
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text);
            return new LoadingPopupView(create(new AlertDialog.Builder(context).setView(layout)));
        }

        /** An EditText holding inputContent, with hint; bindLayoutId picks a custom layout, and only 0, the plain one, is known here. */
        public BasePopupView asInputConfirm(CharSequence title, CharSequence content, CharSequence inputContent,
                                            CharSequence hint, OnInputConfirmListener confirmListener,
                                            OnCancelListener cancelListener, int bindLayoutId) {
            EditText input = new EditText(context);
            input.setText(inputContent);
            input.setHint(hint);
            input.setSingleLine(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(content)
                    .setView(input)
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (confirmListener != null) {
                            confirmListener.onConfirm(input.getText().toString());
                        }
                    });
            AlertDialog dialog = create(builder);
            if (autoOpenSoftInput) {
                input.requestFocus();
                dialog.getWindow().setSoftInputMode(dialog.getWindow().getAttributes().softInputMode
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            return new BasePopupView(dialog);
        }

        public BasePopupView asInputConfirm(CharSequence title, CharSequence content, CharSequence inputContent,
                                            CharSequence hint, OnInputConfirmListener confirmListener) {
            return asInputConfirm(title, content, inputContent, hint, confirmListener, null, 0);
        }

        /** Rows of data, checkedPosition marked; iconIds, one drawable per row, aren't shown. Picking a row closes the list. */
        public BasePopupView asBottomList(CharSequence title, String[] data, int[] iconIds, int checkedPosition,
                                          OnSelectListener selectListener) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setSingleChoiceItems(data, checkedPosition, (dialog, which) -> {
                        dialog.dismiss();
                        selectListener.onSelect(which, data[which]);
                    });
            return new BasePopupView(create(builder));
        }

        private AlertDialog create(AlertDialog.Builder builder) {
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
            if (moveUpToKeyboard) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            return dialog;
        }
    }
}
