/*
 * Shows one selectable AI character as a card image and name, a popup list of five characters, and
 * a chat button that opens AIChatActivity. Choosing a popup entry at index i shows imgSrcId[i] and
 * ai_titles[i] and stores i in currSelectIndex and in the static AIChatActivity.selectedIndex. The
 * two arrays and the popup icons are tied together only by that shared index order. initView wires
 * the views and listeners, and initData then shows index 0.
 */
package com.renterel.ble.foloveyou.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.transformerstip.TransformersTip;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gyf.immersionbar.ImmersionBar;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.CardStackAdapter;
import com.renterel.ble.foloveyou.bean.CommObjectInfo;
import com.renterel.ble.foloveyou.bean.DiscoverUser;
import com.renterel.ble.foloveyou.ui.activity.AIChatActivity;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.Direction;

import java.util.ArrayList;
import java.util.List;

public class Home_Fragment_AI extends BaseFragment implements CardStackListener {

    private static final String TAG = "Home_Fragment_AI";
    /**
     * Shared instance returned by newInstance and cleared in onDestroy.
     */
    private static Home_Fragment_AI fragment;
    private volatile List<DiscoverUser> userData = new ArrayList<>();
    private CardStackAdapter adapter;

    private FloatingActionButton prevButton;
    private FloatingActionButton nextButton;
    private ImageView moreBtn;
    /**
     * Public, static and mutable: initView overwrites all five entries with localized strings, so
     * readers see localized names only after initView has run once.
     */
    public static final String[] ai_titles = {"美艳少妇", "高傲御姐", "甜美学妹", "阳光帅哥", "温暖大叔"};
    /**
     * Must keep the same length and order as ai_titles, since one index selects both the image and
     * the name.
     */
    public static final int[] imgSrcId = {R.drawable.shaofu, R.drawable.yujie, R.drawable.tianmei, R.drawable.shuaige, R.drawable.dashu};
    private TextView botName;
    private ImageView cardView;
    /**
     * Starts at 0 to match the first card shown by initData.
     */
    private int currSelectIndex = 0;
    LinearLayout ll_title;
    TextView tv_chat;

    /**
     * 获取页面实例
     */
    public static Home_Fragment_AI newInstance() {
        // Caches one static instance, so every call returns the same fragment object until it is
        // destroyed with its activity.
        if (fragment == null) {
            fragment = new Home_Fragment_AI();
        }
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance ends with its activity, so the next newInstance makes a fresh one.
        if (fragment == this) {
            fragment = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_ai;
    }

    @Override
    protected void initView() {
        ll_title = getActivity().findViewById(R.id.ll_title);
        // The title bar is adjusted so it sits below the status bar.
        ImmersionBar.setTitleBar(getActivity(), ll_title);//，可以是XML根节点，或者是普通View。
        //资源初始化
        moreBtn = getActivity().findViewById(R.id.ai_more_btn);
        tv_chat = getActivity().findViewById(R.id.tv_chat);
        cardView = getActivity().findViewById(R.id.ai_card_stack_view);
        botName = getActivity().findViewById(R.id.bot_name);
        //标题替换为本地化文字
        ai_titles[0] = getActivity().getString(R.string.shaofu);
        ai_titles[1] = getActivity().getString(R.string.yujie);
        ai_titles[2] = getActivity().getString(R.string.tianmei);
        ai_titles[3] = getActivity().getString(R.string.shuaige);
        ai_titles[4] = getActivity().getString(R.string.dashu);

        prevButton = getActivity().findViewById(R.id.prev_bot_button);
        nextButton = getActivity().findViewById(R.id.next_bot_button);
        // The fragment is the listener, so both buttons reach the onClick override below.
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 悬浮弹窗中的下拉列表内容
                List<CommObjectInfo> spinnerList = new ArrayList<>();
                spinnerList.add(new CommObjectInfo(ai_titles[0], R.drawable.shaofutou));
                spinnerList.add(new CommObjectInfo(ai_titles[1], R.drawable.yujietou));
                spinnerList.add(new CommObjectInfo(ai_titles[2], R.drawable.tianmeitou));
                spinnerList.add(new CommObjectInfo(ai_titles[3], R.drawable.shuaigetou));
                spinnerList.add(new CommObjectInfo(ai_titles[4], R.drawable.dashutou));
                // The tip is anchored to the more button, and its initView fills the popup layout
                // with one row per list entry.
                TransformersTip transformersTip = new TransformersTip(getActivity().findViewById(R.id.ai_more_btn), R.layout.view_home_popup) {
                    @Override
                    protected void initView(View tipView) {
                        LinearLayout ll_content = tipView.findViewById(R.id.ll_content);
                        setContent(ll_content, spinnerList, this);
                    }
                };
                transformersTip.setTipGravity(272)
                        .setTipOffsetXDp(0)
                        .setTipOffsetYDp(0)
                        .setBackgroundDimEnabled(true)
                        .setDismissOnTouchOutside(true).show();
            }
        });

        tv_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity(AIChatActivity.class);
            }
        });
    }

    @Override
    protected void initData() {
        // The first character, index 0, is shown before any choice is made.
        adapter = new CardStackAdapter(getContext());
        cardView.setImageResource(imgSrcId[0]);
        botName.setText(ai_titles[0]);
    }


    //悬浮弹窗的内容
    private void setContent(LinearLayout llContent, List<CommObjectInfo> spinnerList, TransformersTip transformersTip) {
        llContent.removeAllViews();//移除所有布局,每次setContent都会重新布局所以得先移除所有布局
        for (int i = 0; i < spinnerList.size(); i++) {
            CommObjectInfo commObjectInfo = spinnerList.get(i);
            LinearLayout ll_item_spinner = (LinearLayout) View.inflate(mContext, R.layout.item_simple_spinner, null);
            TextView tv_text = ll_item_spinner.findViewById(R.id.tv_text);
            ImageView iv_img = ll_item_spinner.findViewById(R.id.iv_img);
            View v_view = ll_item_spinner.findViewById(R.id.v_view);
            tv_text.setText(commObjectInfo.key + "");
            iv_img.setImageResource((Integer) commObjectInfo.value);
            llContent.addView(ll_item_spinner);
            // A copy of the loop index is needed because the click listener captures it, and it
            // stays the row's index.
            int finalI = i;
            ll_item_spinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cardView.setImageResource(imgSrcId[finalI]);
                    currSelectIndex = finalI;
                    // The static field lets the choice be read without a reference to this
                    // fragment.
                    AIChatActivity.selectedIndex = currSelectIndex;
                    botName.setText(ai_titles[currSelectIndex]);
                    transformersTip.dismissTip();
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prev_bot_button:
                break;
            case R.id.next_bot_button:
                break;
        }
    }

    @Override
    public void onCardDragging(Direction direction, float ratio) {
    }

    @Override
    public void onCardSwiped(Direction direction) {
        // Copies the current choice into the static field; the choice itself does not change here.
        AIChatActivity.selectedIndex = currSelectIndex;
    }

    @Override
    public void onCardRewound() {
    }

    @Override
    public void onCardCanceled() {
    }

    @Override
    public void onCardAppeared(View view, int position) {
    }

    @Override
    public void onCardDisappeared(View view, int position) {
    }
}
