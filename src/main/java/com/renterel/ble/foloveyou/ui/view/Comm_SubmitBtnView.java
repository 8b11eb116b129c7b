/*
 * A reusable submit button: a RelativeLayout that inflates view_comm_submit_btn and exposes its
 * TextView as tv_btn. It takes text, size and background from XML attributes and swaps between two
 * backgrounds as it is enabled or disabled.
 */
package com.renterel.ble.foloveyou.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renterel.ble.foloveyou.R;

/**
 * 通用提交按钮
 */

public class Comm_SubmitBtnView extends RelativeLayout {

    /**
     * 上下文句柄
     */
    Context context;

    /**
     * 按钮
     */
    public TextView tv_btn;


    /**
     * 构造
     *
     * @param context 上下文句柄
     */
    public Comm_SubmitBtnView(Context context) {
        super(context);
        // Stored before initView, which inflates with this context.
        this.context = context;
        initView(null);
    }

    /**
     * 构造
     *
     * @param context 上下文句柄
     */
    public Comm_SubmitBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
    }

    /**
     * 构造
     *
     * @param context      上下文句柄
     */
    public Comm_SubmitBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(attrs);
    }

    /**
     * 初始化界面
     */
    private void initView(AttributeSet attrs) {
        //加载父级视图
        View.inflate(context, R.layout.view_comm_submit_btn, this);
        //初始化控件
        tv_btn = findViewById(R.id.tv_btn);


        // Buttons built in code pass null and keep the layout's own text, size and background.
        if (attrs != null) {
            //获取style
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Comm_SubmitBtnView);
            //按钮文字
            String text_btn = ta.getString(R.styleable.Comm_SubmitBtnView_btn_text);
            tv_btn.setText(text_btn);
            //按钮字号
            int textSize_Btn = ta.getInteger(R.styleable.Comm_SubmitBtnView_btn_textSize, 14);
            tv_btn.setTextSize(textSize_Btn);
            //按钮背景
            int background_Btn = ta.getResourceId(R.styleable.Comm_SubmitBtnView_btn_background, -1);
            // -1 means no background was given, so the layout's own background stays.
            if (background_Btn != -1)
                tv_btn.setBackgroundResource(background_Btn);

            //回收
            ta.recycle();
        }

    }

    /**
     * 设置是否启用
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Replaces any btn_background set in XML; super changes only this layout's enabled flag,
        // not tv_btn's.
        if (enabled) {
            //设置为启用
            tv_btn.setBackgroundResource(R.drawable.shape_circle_maincolor);
        } else {
            //设置为不可用
            tv_btn.setBackgroundResource(R.drawable.shape_circle_maincolor_light);
        }
    }

    /**
     * 设置按钮文字
     */
    public void setText(String text) {
        tv_btn.setText(text);
    }
}
