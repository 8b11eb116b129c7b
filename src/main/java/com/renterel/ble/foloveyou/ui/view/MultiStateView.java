/*
 * A FrameLayout that switches between its content children and two views it creates itself, a
 * centred progress spinner and a failure text. setViewState walks all children each time: the
 * spinner shows only for LOADING, the text only for ERROR, and every other child only for CONTENT.
 * Retry handling is just a click listener placed on the failure text.
 */
package com.renterel.ble.foloveyou.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renterel.ble.foloveyou.R;

/**
 * 多状态布局：CONTENT 显示布局里的内容，LOADING 显示进度圈，ERROR 显示失败提示，点击提示回调重试监听
 */
public class MultiStateView extends FrameLayout {
    public enum ViewState {
        CONTENT, LOADING, ERROR
    }

    private ProgressBar loadingView;
    private TextView errorView;

    /**
     * The spinner and text are added before any children from the layout file, so those come after
     * them and count as content.
     */
    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        errorView = new TextView(context);
        errorView.setText(R.string.requestFailed);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Runs before the layout's own children exist, so it only hides the spinner and text;
        // content added later keeps its own visibility until the next setViewState.
        setViewState(ViewState.CONTENT);
    }

    public void setOnRetryListener(View.OnClickListener listener) {
        errorView.setOnClickListener(listener);
    }

    public void setViewState(ViewState state) {
        // Identity checks, not indexes, pick out the two built-in views, so children may sit in
        // any order.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == loadingView) {
                child.setVisibility(state == ViewState.LOADING ? VISIBLE : GONE);
            } else if (child == errorView) {
                child.setVisibility(state == ViewState.ERROR ? VISIBLE : GONE);
            } else {
                child.setVisibility(state == ViewState.CONTENT ? VISIBLE : GONE);
            }
        }
    }
}
