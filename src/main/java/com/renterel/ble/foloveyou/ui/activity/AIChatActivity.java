/*
 * Shows the AI character picked on the home screen: initView reads the shared static index and
 * uses it for both the title and the card image.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.widget.ImageView;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.ui.fragment.Home_Fragment_AI;

/**
 * AI 聊天页：显示在 Home_Fragment_AI 选中的角色（卡片图和名字）
 */
public class AIChatActivity extends BaseActivity {
    /**
     * Home_Fragment_AI 选中的角色序号，对应 ai_titles 和 imgSrcId
     */
    public static int selectedIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ai_chat;
    }

    @Override
    protected void initView() {
        // selectedIndex must be set before this activity starts and lie inside both arrays,
        // otherwise the lookup throws.
        setTitle(Home_Fragment_AI.ai_titles[selectedIndex]);
        setLeftImgClickListener();
        ImageView ivCard = findViewById(R.id.iv_ai_card);
        ivCard.setImageResource(Home_Fragment_AI.imgSrcId[selectedIndex]);
    }

    @Override
    protected void initData() {

    }
}
