/*
 * initView builds the screen from the common P2P SessionCustomization: option icons in the title
 * bar, one equal-width column per action, a text box with a send button, an optional sticker
 * picker, and a RecyclerView that shows the messages list. reload() replaces that list with the
 * SDK's stored P2P history for account and redraws. It runs from initData, after each successful
 * send, and when MessageListPanelHelper reports this session cleared. EventBus handlers on the
 * main thread update the title, isOnline and the control handshake. Answers to control requests
 * leave as an iMessage broadcast with cmd ack_ask_control. The flags are public static, so they
 * outlive any one instance.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.XPopup;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.bean.AckAskControl;
import com.netease.nim.uikit.bean.AskControl;
import com.netease.nim.uikit.bean.EventData;
import com.netease.nim.uikit.bean.RefreshUserStat;
import com.netease.nim.uikit.bean.StopControl;
import com.netease.nim.uikit.bean.User;
import com.netease.nim.uikit.bean.iMessage;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.renterel.ble.foloveyou.MyApplication;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.service.UploadFileService;
import com.renterel.ble.foloveyou.tool.CommToast;
import com.renterel.ble.foloveyou.ui.activity.BaseActivity;
import com.renterel.ble.foloveyou.wangyi.session.StickerAttachment;
import com.yhao.floatwindow.FloatWindow;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat with one friend: its messages, the session's actions under them and its option
 * buttons in the title bar. It also keeps the state of remote control with that friend and
 * answers the control requests that come in over the socket.
 */
public class P2PMessageActivity extends BaseActivity implements ModuleProxy {
    /** The friend is online ("1" in the friend list). */
    public static boolean isOnline = false;
    /** A control link with the friend is up. */
    public static boolean isConnectToControl = false;
    /** "1" real-time control, "2" synchronous control (the own device plays along). */
    public static String isTongbu = "1";

    /**
     * start writes this key and initView reads it, so both must use the same constant.
     */
    private static final String EXTRA_ACCOUNT = "account";
    /** The stickers offered, items of one category; item x shows as drawable sticker_x. */
    private static final String STICKER_CATEGORY = "shapes";
    private static final String[] STICKERS = {"circle", "square", "triangle"};

    /**
     * The friend's account, used as the session id for queries, sends and the clear check.
     * Everything else assumes initView set it first.
     */
    private String account;
    private SessionCustomization customization;
    /**
     * The adapter reads positions straight from this list, and only reload changes it, always as a
     * whole.
     */
    private final List<IMMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;

    /**
     * The same instance is registered in initView and unregistered in onDestroy. Only clears of
     * this session cause a reload.
     */
    private final MessageListPanelHelper.LocalMessageObserver clearObserver = new MessageListPanelHelper.LocalMessageObserver() {
        @Override
        public void onClearMessages(String sessionId) {
            if (account.equals(sessionId)) {
                reload();
            }
        }
    };

    /**
     * The account given here becomes the session id of the opened chat.
     */
    public static void start(Context context, String account) {
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_p2p_message;
    }

    @Override
    protected void initView() {
        // This must come first, because the option buttons, actions, send button and reload all
        // read account.
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        customization = NimUIKit.getCommonP2PSessionCustomization();
        // The account shows as the title until onEventData replaces it with the friend's name.
        setTitle(account);
        setLeftImgClickListener();

        LinearLayout options = findViewById(R.id.ll_options);
        // This converts 12dp to pixels. For example, at density 3.0 it is Math.round(36.0) = 36 px
        // on each side of every option icon.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        for (final SessionCustomization.OptionsButton button : customization.buttons) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(button.iconId);
            iv.setPadding(padding, padding, padding, padding);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The account is passed so that the button knows which session it acts on.
                    button.onClick(P2PMessageActivity.this, v, account);
                }
            });
            options.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        LinearLayout actions = findViewById(R.id.ll_actions);
        // One Container, built with this activity as its ModuleProxy, is shared by every action.
        Container container = new Container(this, account, SessionTypeEnum.P2P, this);
        for (int i = 0; i < customization.actions.size(); i++) {
            final BaseAction action = customization.actions.get(i);
            action.setContainer(container);
            // The index is the action's position in customization.actions, the same list
            // onActivityResult walks.
            action.setIndex(i);
            LinearLayout item = new LinearLayout(this);
            item.setOrientation(LinearLayout.VERTICAL);
            ImageView icon = new ImageView(this);
            icon.setImageResource(action.getIconResId());
            item.addView(icon);
            TextView title = new TextView(this);
            title.setText(action.getTitleId());
            item.addView(title);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClick();
                    // Both overloads run, the no-argument one first.
                    action.onClick(v);
                }
            });
            // Width 0 with weight 1 splits the row evenly, so four actions get a quarter each.
            actions.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        final EditText input = findViewById(R.id.et_message);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                // Whitespace-only text is ignored. The box clears only when sendMessage returned
                // true, so text that isAllowSendMessage refuses stays for editing.
                if (!text.trim().isEmpty() && sendMessage(MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, text))) {
                    input.setText("");
                }
            }
        });
        View sticker = findViewById(R.id.iv_sticker);
        // withSticker decides whether the icon shows. The listener is set in both cases, but a
        // GONE view cannot be clicked.
        sticker.setVisibility(customization.withSticker ? View.VISIBLE : View.GONE);
        sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a bottom list of STICKERS with no icons and no preselected entry (-1). The
                // chosen string becomes the item of a sticker attachment in STICKER_CATEGORY and
                // is sent as a custom message.
                new XPopup.Builder(P2PMessageActivity.this)
                        .asBottomList(getString(R.string.sticker), STICKERS, null, -1, (position, item) -> sendMessage(
                                MessageBuilder.createCustomMessage(account, SessionTypeEnum.P2P, customization.createStickerAttachment(STICKER_CATEGORY, item))))
                        .show();
            }
        });

        RecyclerView list = findViewById(R.id.rv_messages);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageAdapter();
        list.setAdapter(adapter);
        // true registers the observer, and onDestroy calls the same method with false to remove
        // it.
        MessageListPanelHelper.getInstance().registerObserver(clearObserver, true);
    }

    @Override
    protected void initData() {
        // initView must already have created adapter, because reload redraws through it.
        reload();
    }

    private void reload() {
        messages.clear();
        // This replaces rather than merges: the list is cleared, then filled with the full stored
        // history for the session.
        messages.addAll(NIMClient.getService(MsgService.class).queryMessageList(account, SessionTypeEnum.P2P));
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean sendMessage(IMMessage message) {
        // A refused message never reaches the SDK, and the caller gets false.
        if (!customization.isAllowSendMessage(message)) {
            return false;
        }
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // The list reloads from the store only on success, so a sent message appears once
                // the SDK reports it sent. Failures and exceptions change nothing on screen.
                reload();
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
        // true means the message was handed to the SDK, not that it was delivered.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every action sees every result before the customization does, so each must ignore
        // request codes it did not start.
        for (BaseAction action : customization.actions) {
            action.onActivityResult(requestCode, resultCode, data);
        }
        customization.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing the same observer with false removes it, so no later clear calls reload on this
        // destroyed activity.
        MessageListPanelHelper.getInstance().registerObserver(clearObserver, false);
    }

    /** Home_Fragment_Tab2 posts the friend of this chat just after opening it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventData(EventData event) {
        setTitle(event.otherInfo.getOtherName());
        // The flag comes from the friend as EventData carries it.
        isOnline = "1".equals(event.otherInfo.getonLine_Stat());
    }

    /** A new friend list from the server. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUserStat(RefreshUserStat event) {
        for (User user : event.getUsers()) {
            // Only this chat's friend matters. If the friend is missing from the list, isOnline
            // keeps its last value.
            if (account.equals(user.getuserUid())) {
                isOnline = "1".equals(user.getuserOnline());
            }
        }
    }

    /**
     * "star__" is this side's own request going out; any other uid is a friend asking to control
     * this device, who gets "1" or "0" back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAskControl(final AskControl event) {
        if ("star__".equals(event.uid)) {
            CommToast.showToast(mContext, getString(R.string.waitForAnswer));
            return;
        }
        // Touching outside does not close the dialog. Confirm answers "1" and cancel answers "0",
        // with the asker's uid as the title.
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .asConfirm(event.uid, getString(R.string.askControlYou), getString(R.string.cancel), getString(R.string.ok),
                        () -> answerControl(event.uid, "1"), () -> answerControl(event.uid, "0"), false)
                .show();
    }

    /**
     * Sends an ack_ask_control command from this user to the asker, with the answer as its
     * message, by broadcasting it under the socket action. It needs UploadFileService.me to be
     * set, because its uid is read here.
     */
    private void answerControl(String uid, String answer) {
        iMessage msg = new iMessage();
        msg.setCmd("ack_ask_control");
        msg.setUid(UploadFileService.me.getuserUid());
        msg.setTo_Uid(uid);
        msg.setMessage(answer);
        Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_NEW_MSG");
        Bundle bundle = new Bundle();
        bundle.putParcelable("MSG", msg);
        intent.putExtras(bundle);
        sendBroadcast(intent);
        // Only accepting stores the peer in MyApplication.to_uid and marks the link up. Refusing
        // changes no state.
        if ("1".equals(answer)) {
            MyApplication.to_uid = uid;
            isConnectToControl = true;
        }
    }

    /**
     * The friend's answer. On "1" the touch pad opens; it is shown before the link counts as up,
     * so that its show starts the sending thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAckAskControl(AckAskControl event) {
        // Anything but "1", including null, counts as a refusal and leaves isConnectToControl
        // unchanged.
        if (!"1".equals(event.msg)) {
            CommToast.showToast(mContext, getString(R.string.controlRefused));
            return;
        }
        MyApplication.to_uid = event.uid;
        // Both the default float window and the one tagged "new" are shown.
        FloatWindow.get().show();
        FloatWindow.get("new").show();
        isConnectToControl = true;
    }

    /**
     * Either side stopped. The link counts as down before the touch pad hides, so that its hide
     * ends the sending thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopControl(StopControl event) {
        isConnectToControl = false;
        // Each window is hidden only if it is showing, so a StopControl that arrives while nothing
        // is open only clears the flag.
        if (FloatWindow.get().isShowing()) {
            FloatWindow.get().hide();
        }
        if (FloatWindow.get("new").isShowing()) {
            FloatWindow.get("new").hide();
        }
    }

    /** Messages with a registered view holder show through it; the others as their digest. */
    private class MessageAdapter extends BaseMultiItemFetchLoadAdapter {
        /**
         * View types are indexes into this list, handed out in first-seen order. The list only
         * grows, so an index stays valid for the adapter's life.
         */
        private final List<Class<? extends MsgViewHolderBase>> types = new ArrayList<>();

        @Override
        public int getItemViewType(int position) {
            IMMessage message = messages.get(position);
            // A message with no attachment, or whose attachment class has no registered holder,
            // gets -1, the plain-text type.
            Class<? extends MsgViewHolderBase> type = message.getAttachment() == null ? null
                    : NimUIKit.getMsgItemViewHolder(message.getAttachment().getClass());
            if (type == null) {
                return -1;
            }
            if (!types.contains(type)) {
                types.add(type);
            }
            // For example, holder classes A then B get 0 and 1, and a later message with A gets 0
            // again.
            return types.indexOf(type);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // A negative type means there is no holder, so a bare TextView is the item view.
            if (viewType < 0) {
                view = new TextView(parent.getContext());
            } else {
                try {
                    // Holder classes need a public constructor that takes
                    // BaseMultiItemFetchLoadAdapter, and this adapter is passed to it. The holder
                    // is stored as the view's tag so that onBindViewHolder can find it.
                    MsgViewHolderBase holder = types.get(viewType).getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
                    view = holder.createView(parent);
                    view.setTag(holder);
                } catch (ReflectiveOperationException e) {
                    // A holder class without that constructor fails here as an unchecked exception
                    // while the list lays out.
                    throw new RuntimeException(e);
                }
            }
            // The subclass is empty because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            IMMessage message = messages.get(position);
            // The tag, not the view type, decides how to bind, and only views created with a
            // holder carry one.
            if (holder.itemView.getTag() instanceof MsgViewHolderBase) {
                ((MsgViewHolderBase) holder.itemView.getTag()).bind(message);
            } else {
                TextView text = (TextView) holder.itemView;
                text.setText(message.getFromAccount() + ": " + customization.getMessageDigest(message));
                // A sticker message looks up the drawable named sticker_ plus its item.
                // getIdentifier returns 0 when no such drawable exists, and 0 clears the
                // right-hand drawable, which also resets a recycled view.
                int sticker = message.getAttachment() instanceof StickerAttachment ? getResources().getIdentifier(
                        "sticker_" + ((StickerAttachment) message.getAttachment()).getItem(), "drawable", getPackageName()) : 0;
                text.setCompoundDrawablesWithIntrinsicBounds(0, 0, sticker, 0);
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
