// Stand-in for the NetEase IM UI kit (not rebuilt): one message row. The frame holds the sender
// and the subclass's content, on the left background for a received message and on the right
// one, aligned to the end, for a sent one.
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class MsgViewHolderBase {
    protected BaseMultiItemFetchLoadAdapter adapter;
    protected Context context;
    protected View view;
    protected IMMessage message;
    private TextView nameView;
    private View contentView;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    public abstract int getContentResId();

    public abstract void inflateContentView();

    public abstract void bindContentView();

    protected boolean shouldDisplayReceipt() {
        return true;
    }

    /**
     * A background of 0 means none in setBackgroundResource, where the kit's defaults are its own
     * left and right bubble drawables.
     */
    protected int leftBackground() {
        return 0;
    }

    protected int rightBackground() {
        return 0;
    }

    public View createView(ViewGroup parent) {
        context = parent.getContext();
        LinearLayout frame = new LinearLayout(context);
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nameView = new TextView(context);
        frame.addView(nameView);
        contentView = LayoutInflater.from(context).inflate(getContentResId(), frame, false);
        frame.addView(contentView);
        view = frame;
        inflateContentView();
        return frame;
    }

    public void bind(IMMessage message) {
        this.message = message;
        boolean received = !message.getFromAccount().equals(NIMClient.getCurrentAccount());
        nameView.setText(message.getFromAccount());
        contentView.setBackgroundResource(received ? leftBackground() : rightBackground());
        ((LinearLayout) view).setGravity(received ? Gravity.START : Gravity.END);
        bindContentView();
    }
}
