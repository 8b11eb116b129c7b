// Replacement for BGATransformersTip's TransformersTip over PopupWindow: a tip of the given layout shown at an anchor view; only the members the app calls.
package cn.bingoogolapple.transformerstip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class TransformersTip {
    private final View anchorView;
    private final PopupWindow popupWindow;
    private int gravity;
    private int offsetXDp;
    private int offsetYDp;
    private boolean backgroundDimEnabled;

    /** Inflates layoutId and hands it to initView at once. */
    public TransformersTip(View anchorView, int layoutId) {
        this.anchorView = anchorView;
        View contentView = LayoutInflater.from(anchorView.getContext()).inflate(layoutId, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(contentView);
    }

    protected abstract void initView(View tipView);

    /** Handed to PopupWindow.showAsDropDown as its gravity: the tip shows below the anchor, its sides placed by that gravity. */
    public TransformersTip setTipGravity(int tipGravity) {
        gravity = tipGravity;
        return this;
    }

    public TransformersTip setTipOffsetXDp(int offsetXDp) {
        this.offsetXDp = offsetXDp;
        return this;
    }

    public TransformersTip setTipOffsetYDp(int offsetYDp) {
        this.offsetYDp = offsetYDp;
        return this;
    }

    /** Dims what is behind the tip while it shows. */
    public TransformersTip setBackgroundDimEnabled(boolean backgroundDimEnabled) {
        this.backgroundDimEnabled = backgroundDimEnabled;
        return this;
    }

    /** A touch outside the tip closes it. */
    public TransformersTip setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
        popupWindow.setOutsideTouchable(dismissOnTouchOutside);
        popupWindow.setFocusable(dismissOnTouchOutside);
        return this;
    }

    public void show() {
        float density = anchorView.getResources().getDisplayMetrics().density;
        popupWindow.showAsDropDown(anchorView, (int) (offsetXDp * density), (int) (offsetYDp * density), gravity);
        if (backgroundDimEnabled) {
            View container = popupWindow.getContentView().getRootView();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.3f;
            ((WindowManager) anchorView.getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(container, params);
        }
    }

    public void dismissTip() {
        popupWindow.dismiss();
    }
}
