/*
 * Shows the remote-mode tab: the friend list, a panel of pending friend requests, and an overlay
 * that hides the list until a one-time in-app product is bought through Google Play Billing.
 * Friend and request data come from the static lists in UploadFileService; AddNewFriendReceiver
 * refreshes the screen when list broadcasts arrive. Commands for other components (friend-list
 * refresh, request replies, stop control) leave as ACTION_NEW_MSG broadcasts carrying an iMessage
 * parcel. The purchase runs purchase_chat, then onProductDetailsSus, then onPurchasesUpdated,
 * which acknowledges, and finally onConsumeSus sets the shared unlock flag. The static
 * getP2pCustomization builds the chat-screen setup once and registers it for every peer-to-peer
 * session: its action panel, local anti-spam check, message digest and two option buttons.
 */
package com.renterel.ble.foloveyou.ui.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.bean.EventData;
import com.netease.nim.uikit.bean.OtherInfo;
import com.netease.nim.uikit.bean.StopControl;
import com.netease.nim.uikit.bean.User;
import com.netease.nim.uikit.bean.iMessage;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.session.helper.TeamNotificationHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;
import com.renterel.ble.foloveyou.MyApplication;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.ContactAdapter;
import com.renterel.ble.foloveyou.bean.AskUser;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.renterel.ble.foloveyou.interface_.GoogleBillingListener;
import com.renterel.ble.foloveyou.manager.GoogleBillingManager;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.service.UploadFileService;
import com.renterel.ble.foloveyou.tool.CommLoading;
import com.renterel.ble.foloveyou.tool.CommToast;
import com.renterel.ble.foloveyou.tool.GoogleBillHelper;
import com.renterel.ble.foloveyou.ui.activity.AddNewFriendActivity;
import com.renterel.ble.foloveyou.util.FileUtil;
import com.renterel.ble.foloveyou.util.Utils;
import com.renterel.ble.foloveyou.wangyi.session.AVChatAction;
import com.renterel.ble.foloveyou.wangyi.session.SessionHelper;
import com.renterel.ble.foloveyou.wangyi.session.StickerAttachment;
import com.renterel.ble.foloveyou.wangyi.vibration.MsgViewHolderVibration;
import com.renterel.ble.foloveyou.wangyi.vibration.MyImageAction;
import com.renterel.ble.foloveyou.wangyi.vibration.RealTimeControlAction;
import com.renterel.ble.foloveyou.wangyi.vibration.SynchronousControlAction;
import com.renterel.ble.foloveyou.wangyi.vibration.VibrationAction;
import com.renterel.ble.foloveyou.wangyi.viewholder.FuncViewHolder;
import com.yhao.floatwindow.FloatWindow;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Views are looked up on the host activity, not on the fragment's own root, so initView must run
 * after the activity's layout contains these ids, and initData uses the views initView stored.
 */
public class Home_Fragment_Tab2 extends BaseFragment {
    /**
     * Constant true, so checkLocalAntiSpam always runs the local check and its else branch never
     * runs.
     */
    public static final boolean USE_LOCAL_ANTISPAM = true;
    /**
     * Shared instance handed out by newInstance; onDestroy clears it only when this instance is
     * the one stored.
     */
    private static Home_Fragment_Tab2 fragment = null;
    TextView tv_title;
    ImageView publicTitleRightImg;
    ListView lv;
    RelativeLayout ll_head;

    View lv_view;
    ListView ask_lv;

    RelativeLayout ll_google_pay_view;
    Button btn_purchase_chat;
    /**
     * Built at most once per process by getP2pCustomization and shared by every peer-to-peer
     * session, so it outlives any single fragment instance.
     */
    private static SessionCustomization p2pCustomization;
    /**
     * Holds the last file handleSelectedImage tried to write; each call replaces it, even when the
     * copy then fails.
     */
    private static File cachedImageFile;

    /**
     * Bound to the looper of the thread that builds the fragment; used only for the 300 ms delayed
     * posts in onItemClick and onResume.
     */
    private Handler handler = new Handler(Looper.myLooper());

    /**
     * A copy of UploadFileService.users backing listViewAdapter; every refresh must clear, addAll
     * and then notify the adapter, because the service list is not shared with it.
     */
    private List<User> users = new ArrayList<User>();
    private ContactAdapter listViewAdapter;

    private AskContactAdapter askListViewAdapter;

    /**
     * Sent with no extras, ACTION_ADD_FRIEND 300 ms after onResume and ACTION_NOT_ADD_FRIEND at
     * once in onPause; this fragment sends them but never listens for them.
     */
    public static final String ACTION_ADD_FRIEND = "com.xtkj.ble.dolp.ACTION_ADD_FRIEN";
    public static final String ACTION_NOT_ADD_FRIEND = "com.xtkj.ble.dolp.ACTION_NOT_ADD_FRIEN";


    /**
     * billProxy runs the queries, launches the Play purchase flow and acknowledges purchases;
     * billingListenerImpl receives each step's result, so both must exist before purchase_chat
     * runs.
     */
    public GoogleBillHelper billProxy = new GoogleBillHelper();
    public GoogleBillingListenerImpl billingListenerImpl = new GoogleBillingListenerImpl();
    /**
     * Receives each billing step in order: product details, then the purchase result, then
     * acknowledge and consume results. Each handler passes itself back to billProxy, so the next
     * result returns to this same object.
     */
    private class GoogleBillingListenerImpl implements GoogleBillingListener {

        @Override
        public void onProductDetailsSus(List<ProductDetails> productDetailsList) {
            // The query in purchase_chat asks for a single product id, so only the first entry is
            // used; a null or empty list only logs and the flow stops there.
            if (productDetailsList!=null && productDetailsList.size()>0){
                com.renterel.ble.foloveyou.tool.Log.w("2找到了购买商品："+productDetailsList.size());
                // Passing this listener makes the Play purchase result come back to
                // onPurchasesUpdated below.
                billProxy.onOpenGooglePlay(this, getActivity(), productDetailsList.get(0));
            }else{
                com.renterel.ble.foloveyou.tool.Log.e("TAG","2没有查询到相关产品~~~~");
            }
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // A null or empty purchase list counts as failure. The toast shows the disconnected
            // message when the billing client is no longer ready and the buy-failed message
            // otherwise.
            if (purchases!=null && purchases.size()!=0){
                com.renterel.ble.foloveyou.tool.Log.e("2进入了 onPurchasesUpdated:"+purchases.size());
                for (Purchase purchase: purchases) {
                    com.renterel.ble.foloveyou.tool.Log.e("2购买的商品info："+purchase.getOriginalJson() + ", pkg:"+purchase.getPackageName());

                    // Each purchase is acknowledged separately; a success is reported to
                    // onAcknowledgeSus, which only logs.
                    billProxy.onAcknowledgeAsync(this,purchase);
                }
            }else{
                com.renterel.ble.foloveyou.tool.Log.e("2Purchase 列表为空");
                if (!GoogleBillingManager.getInstance().getBillingClient().isReady()) {
                    // Toasts are posted through runOnUiThread so they show whatever thread
                    // delivers the callback.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommToast.showToast(mContext, getString(R.string.disconGooglePlay));
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommToast.showToast(mContext, getString(R.string.buyFailed));
                        }
                    });
                }
            }
        }

        @Override
        public void onConsumeSus(String purchaseToken) {
            com.renterel.ble.foloveyou.tool.Log.e("TAG", "2消费结束，处理自己的业务逻辑~~~");

            Home_Fragment_Discover.isBuyAddFriend = true;
            // With the flag now true, the purchase overlay becomes INVISIBLE and the contact list
            // VISIBLE, the same mapping onFragmentShow applies.
            ll_google_pay_view.setVisibility(Home_Fragment_Discover.isBuyAddFriend? View.INVISIBLE:View.VISIBLE);
            lv.setVisibility(Home_Fragment_Discover.isBuyAddFriend? View.VISIBLE:View.INVISIBLE);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommToast.showToast(mContext, getString(R.string.buySuccess));
                }
            });
        }

        @Override
        public void onAcknowledgeSus(String purchaseToken) {
            com.renterel.ble.foloveyou.tool.Log.e("TAG", "2商品消费确认成功~");
        }
    }


    /**
     * Handles two of the three registered actions. ACTION_ASK_ADD_FRIEND shows the request panel
     * and rebuilds its adapter; ACTION_GET_FRIEND_LIST recopies the friend list into users and
     * notifies listViewAdapter, which initData must already have created.
     */
    private final BroadcastReceiver AddNewFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.xtkj.ble.dolp.ACTION_ASK_ADD_FRIEND".equals(action)) {
                lv_view.setVisibility(View.VISIBLE);

                // The adapter wraps UploadFileService.askUsers directly, not a copy, so Agree and
                // Refuse removals shrink the service's list itself.
                askListViewAdapter = new AskContactAdapter(getActivity(), UploadFileService.askUsers);
                ask_lv.setAdapter(askListViewAdapter);
            }
            if ("com.xtkj.ble.dolp.ACTION_GET_FRIEND_LIST".equals(action)) {
                // Clearing before addAll keeps users an exact copy; adding alone would duplicate
                // every friend on each refresh.
                users.clear();
                users.addAll(UploadFileService.users);
                listViewAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Creates the fragment lazily; later calls return the same object until onDestroy clears the
     * field.
     */
    public static Home_Fragment_Tab2 newInstance() {
        if (fragment == null) {
            fragment = new Home_Fragment_Tab2();
        }
        return fragment;
    }

    /**
     * Copies the picked image behind a content Uri into the app disk cache under a time-stamped
     * name, for example temp_image_12345.jpg when the clock reads 12345 ms. It returns true only
     * when FileUtil.copyFileFromUri succeeds. A failed copy or any thrown exception shows a toast
     * and returns false.
     */
    public static boolean handleSelectedImage(Uri uri, Context context) {
        try {
            cachedImageFile = new File(FileUtil.getDiskCacheRootDir(context), "temp_image_" + System.currentTimeMillis() + ".jpg");
            if (FileUtil.copyFileFromUri(context.getContentResolver(), uri, cachedImageFile)) {
                Log.i("Home_Fragment_Tab2", "Successfully created File object: " + cachedImageFile.getAbsolutePath());
                return true;
            } else {
                Toast.makeText(context, "复制图片失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("FileCreation", "Error handling selected image", e);
            Toast.makeText(context, "处理图片时出错", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    protected void initView() {
        tv_title = getActivity().findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.remoteMode));
        publicTitleRightImg = getActivity().findViewById(R.id.public_title_right_img);
        publicTitleRightImg.setOnClickListener(this);
        lv = getActivity().findViewById(R.id.lv_contactlist);
        ll_head = getActivity().findViewById(R.id.ll_head);

        lv_view = getActivity().findViewById(R.id.lv_view);
        ask_lv = getActivity().findViewById(R.id.lv_ask_contactlist);

        ll_google_pay_view = getActivity().findViewById(R.id.lv_discon_google);
        btn_purchase_chat = (Button) getActivity().findViewById(R.id.btn_purchase_chat);

    }

    @Override
    protected void initData() {
        NimUIKit.setCommonP2PSessionCustomization(getP2pCustomization());

        users.clear();
        users.addAll(UploadFileService.users);
        listViewAdapter = new ContactAdapter(getActivity(), users);
        lv.setAdapter(listViewAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Read before the delay and kept final, so the delayed post uses the friend tapped
                // at click time.
                final User user = users.get(position);
                // Stored globally as the current peer; the stop-control option button later sends
                // its command to this uid.
                MyApplication.to_uid = user.getuserUid();

                SessionHelper.startP2PSession(getContext(), MyApplication.to_uid);

                // 300 ms after the chat session starts, an EventData is posted on EventBus. It
                // carries the whole friend list, the tapped friend's id number, uid, head URL,
                // online and toy states, and this user's uid. Any exception is printed and the
                // event is dropped.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            OtherInfo otherInfo = new OtherInfo();
                            otherInfo.setOtherChatIdNo(user.getuserIdNo());
                            // The uid, not a display name, is what goes into the other-name field.
                            otherInfo.setOtherName(user.getuserUid());
                            otherInfo.setOtherHeadURL(user.getuserHeadUrl());
                            otherInfo.setonLine_Stat(user.getuserOnline());
                            otherInfo.settoy_Stat(user.getuserToyStat());

                            EventBus.getDefault().post(new EventData(users, otherInfo, UploadFileService.me.getuserUid()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            }
        });

        // A long press asks for confirmation with the friend's uid as the title. On confirm, a
        // plain thread makes the deletion request, because OkHttp's execute blocks and Android
        // forbids network calls on the main thread.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                final String toUid = users.get(position).getuserUid();
                new XPopup.Builder(getContext())
                        .dismissOnTouchOutside(false)
                        .asConfirm(toUid, getString(R.string.str_qdschym), getString(R.string.cancel), getString(R.string.ok), new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Both uids are passed through Utils.encode before
                                            // going into the query string, and the password
                                            // travels as a form parameter of the POST.
                                            String url = ServerConfig.BASE + "/mobile_app/del_friend.php?uid="
                                                    + Utils.encode(UploadFileService.me.getuserUid()) + "&to_uid="
                                                    + Utils.encode(toUid);
                                            String result = OkHttpUtils.post().url(url).addParams("password", UploadFileService.me.getuserPassword())
                                                    .build().execute().body().string();
                                            // An empty body or any ret other than "1" does nothing
                                            // visible, and a parse or network exception is only
                                            // printed.
                                            if (result.length() > 0) {
                                                JSONObject jiexi = new JSONObject(result);
                                                String s_ret = jiexi.getString("ret");
                                                if (s_ret.equals("1")) {
                                                    //获取好友列表，刷新
                                                    iMessage msg = new iMessage();
                                                    msg.setCmd("get_friend_list");
                                                    msg.setUid(UploadFileService.me.getuserUid());

                                                    Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_NEW_MSG");
                                                    Bundle bundle = new Bundle();
                                                    bundle.putParcelable("MSG", msg);
                                                    intent.putExtras(bundle);
                                                    getActivity().sendBroadcast(intent);

                                                    //删除聊天记录
                                                    if (toUid != null && toUid.length() > 0) {
                                                        NIMClient.getService(MsgService.class).clearChattingHistory(toUid, SessionTypeEnum.P2P);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        }, null, false)
                        .show();

                // Returning true consumes the long press, so onItemClick does not also fire and
                // open a chat.
                return true;
            }
        });

        // Covers requests that arrived before this fragment registered its receiver; if there are
        // none, the panel keeps its layout visibility until ACTION_ASK_ADD_FRIEND arrives.
        if (UploadFileService.askUsers != null && UploadFileService.askUsers.size() > 0) {
            lv_view.setVisibility(View.VISIBLE);
            askListViewAdapter = new AskContactAdapter(getActivity(), UploadFileService.askUsers);
            ask_lv.setAdapter(askListViewAdapter);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registered on the host activity, not on the fragment; onDestroyView must unregister
            // it from that same activity.
            getActivity().registerReceiver(AddNewFriendReceiver, makeIntentFilter(), Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(AddNewFriendReceiver, makeIntentFilter());
        }

        // The purchase button shares onClick with the title image; the switch on the view id tells
        // them apart.
        btn_purchase_chat.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_xiaoxi;
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(ACTION_ADD_FRIEND);
                    getActivity().sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);

        try {
            MsgViewHolderVibration.cancelAllTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Sent at once, without the delay onResume uses.
        super.onPause();
        Intent intent = new Intent(ACTION_NOT_ADD_FRIEND);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Called by the host when this tab is shown, not by the fragment lifecycle. It shows the Play
     * loading dialog while Home_Fragment_Discover is still testing Google Play. It then maps the
     * purchase flag onto the two views: with isBuyAddFriend false the overlay is VISIBLE and the
     * list INVISIBLE, and with true the reverse.
     */
    public void onFragmentShow() {
        if (Home_Fragment_Discover.isTestingGooglePlay) {
            CommLoading.showLoading(getActivity(), getActivity().getString(R.string.conn_googleplay));
        }

        ll_google_pay_view.setVisibility(Home_Fragment_Discover.isBuyAddFriend ? View.INVISIBLE : View.VISIBLE);
        lv.setVisibility(Home_Fragment_Discover.isBuyAddFriend ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * If the billing client is not ready, it shows a toast and stops. Otherwise it shows a loading
     * dialog and queries the one INAPP product. onResult shows a toast for any response code other
     * than OK and dismisses the loading dialog in every case. A successful query goes on to
     * onProductDetailsSus.
     */
    private void purchase_chat() {
        if (!GoogleBillingManager.getInstance().getBillingClient().isReady()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //google play 服务未连接
                    CommToast.showToast(mContext, getString(R.string.disconGooglePlay));
                }
            });
        } else {
            CommLoading.showLoading(getActivity(), getActivity().getString(R.string.conn_googleplay));
            billProxy.onQuerySkuDetailsAsync(billingListenerImpl, new GoogleBillHelper.GoogleBillingRequestCallBack() {
                @Override
                public void onResult(int code, String msg) {
                    if (code!= BillingClient.BillingResponseCode.OK){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommToast.showToast(mContext, getString(R.string.disconGooglePlay));
                            }
                        });
                    }
                    CommLoading.dismissLoading();
                }

                @Override
                public void onPurchaseCheck(boolean isHasUnconsumedGoods) {

                }
            }, BillingClient.ProductType.INAPP,"com.renterel.ble.foloveyou.social");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_purchase_chat:
                com.renterel.ble.foloveyou.tool.Log.i("Home_Fragment_Tab2", "点击购买付费聊天");
                purchase_chat();
                break;
            case R.id.public_title_right_img:
                StartActivity(AddNewFriendActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FuncViewHolder.unRegisterUnreadNumChangedCallback();
        // The shared instance ends with its activity, so the next newInstance makes a fresh one.
        if (fragment == this) {
            fragment = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(AddNewFriendReceiver);
    }

    /**
     * These are the actions AddNewFriendReceiver receives; only the first two have a branch in
     * onReceive.
     */
    private IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_ASK_ADD_FRIEND");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_GET_FRIEND_LIST");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_PICK_IMAGE");
        return intentFilter;
    }

    /**
     * Built lazily and cached in the static field, so every later call returns the same object
     * with the same actions and buttons. It plugs in the local anti-spam check before sending,
     * sticker attachments, the message digest text, five panel actions and two title option
     * buttons.
     */
    private static SessionCustomization getP2pCustomization() {
        if (p2pCustomization == null) {
            p2pCustomization = new SessionCustomization() {
                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    //在上级方法中统一实现
                    super.onActivityResult(activity, requestCode, resultCode, data);
                }
                @Override
                public boolean isAllowSendMessage(IMMessage message) {
                    // Returning false stops the UI kit from sending; checkLocalAntiSpam may also
                    // rewrite or flag the message before it goes out.
                    return checkLocalAntiSpam(message);
                }

                @Override
                public MsgAttachment createStickerAttachment(String category, String item) {
                    return new StickerAttachment(category, item);
                }

                @Override
                public String getMessageDigest(IMMessage message) {
                    return getMsgDigest(message);
                }
            };
            // Panel actions are handed over in this list order: image, vibration, real-time
            // control, synchronous control, then video call.
            ArrayList<BaseAction> actions = new ArrayList<>();
            actions.add(new MyImageAction());
            actions.add(new VibrationAction());
            actions.add(new RealTimeControlAction());
            actions.add(new SynchronousControlAction());
            actions.add(new AVChatAction(ChannelType.VIDEO));
            p2pCustomization.actions = actions;

            p2pCustomization.withSticker = true;

            final ArrayList<SessionCustomization.OptionsButton> optionsButtons = new ArrayList<>();
            // Asks for confirmation with the session id as the title. It then clears local P2P
            // history and notifies MessageListPanelHelper, so an open message list drops the
            // cleared messages too. An empty or null session id is skipped.
            SessionCustomization.OptionsButton clearHistory = new SessionCustomization.OptionsButton() {
                @Override
                public void onClick(final Context context, View view, final String sessionId) {
                    new XPopup.Builder(context)
                            .dismissOnTouchOutside(false)
                            .asConfirm(sessionId, context.getString(R.string.isclearchatrecord), context.getString(R.string.cancel), context.getString(R.string.ok), new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    try {
                                        if (sessionId != null && sessionId.length() > 0) {
                                            NIMClient.getService(MsgService.class).clearChattingHistory(sessionId, SessionTypeEnum.P2P);
                                            com.renterel.ble.foloveyou.tool.Log.e("session id: "+sessionId);
                                            MessageListPanelHelper.getInstance().notifyClearMessages(sessionId);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, null, false)
                            .show();
                }
            };
            clearHistory.iconId = R.drawable.icopnd;


            // Does nothing but a toast unless P2PMessageActivity.isConnectToControl is set. On
            // confirm it runs three independent try blocks, so one failing does not skip the rest:
            // stop local vibration, tell the peer to stop, and hide the floating windows.
            SessionCustomization.OptionsButton stopControlButton = new SessionCustomization.OptionsButton() {
                @Override
                public void onClick(final Context context, View view, final String sessionId) {
                    if(!P2PMessageActivity.isConnectToControl){
                        Toast.makeText(context,context.getString(R.string.noControlEachOther),Toast.LENGTH_SHORT).show();
                        return;
                    }

                    new XPopup.Builder(context)
                            .dismissOnTouchOutside(false)
                            .asConfirm("", context.getString(R.string.confirmStopControl), context.getString(R.string.cancel), context.getString(R.string.ok), new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    try {
                                        // The local device is sent "Vibrate:0;" only while
                                        // BluetoothService reports a connected state.
                                        if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                                            Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                            intent.putExtra("STR", "Vibrate:0;");
                                            context.sendBroadcast(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        iMessage msg = new iMessage();
                                        msg.setCmd("stop_control");
                                        msg.setUid(UploadFileService.me.getuserUid());
                                        // The target is MyApplication.to_uid, the friend last
                                        // tapped in the list, not the sessionId this button was
                                        // called with.
                                        msg.setTo_Uid(MyApplication.to_uid);

                                        Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_NEW_MSG");
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("MSG", msg);
                                        intent.putExtras(bundle);
                                        context.sendBroadcast(intent);
                                        // Also posts a StopControl event for the same uid so
                                        // EventBus subscribers react; a failure in this block is
                                        // silently ignored.
                                        EventBus.getDefault().post(new StopControl(MyApplication.to_uid));
                                    }catch (Exception e){}

                                    try {
                                        // Hides both the default floating window and the one
                                        // tagged "new", each only if showing.
                                        if (FloatWindow.get().isShowing()) {
                                            FloatWindow.get().hide();
                                        }
                                        if (FloatWindow.get("new").isShowing()) {
                                            FloatWindow.get("new").hide();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, null, false)
                            .show();

                }
            };
            stopControlButton.iconId = R.drawable.icopn;



            // The options list holds two buttons, clear history first and stop control second.
            optionsButtons.add(clearHistory);
            optionsButtons.add(stopControlButton);
            p2pCustomization.buttons = optionsButtons;
        }

        return p2pCustomization;
    }

    /**
     * 消息发送前调用。
     * 1. 通过MsgService.checkLocalAntiSpam()接口判断一条消息是否包含存在敏感词。
     * 2. 通过MsgService.checkLocalAntiSpam()接口判断一条消息是否属于疑似样本集。
     * 3. 通过设置IMMessage.setClientAntiSpam(true)表名这个消息标记为反垃圾。
     *
     * @return true 发送， false 拦截
     */
    private static boolean checkLocalAntiSpam(IMMessage message) {
        if (USE_LOCAL_ANTISPAM) {
            String content = message.getContent();

            // 先判断本地返回结果
            LocalAntiSpamResult result = NIMClient.getService(MsgService.class).checkLocalAntiSpam(content, "**");//替换敏感词
            // A null result is treated as operator 0, so the message is sent unchanged. For
            // operator 1 the content is replaced by the result's content, in which matched words
            // have become the "**" passed to the check. Any operator not listed also sends.
            int operator = result == null ? 0 : result.getOperator();
            switch (operator) {
                case 0:
                    return true;
                case 2:
                    // 客户端命中敏感词，发送前被拦截
                    return false;
                case 3:
                    // 标记为反垃圾消息
                    message.setClientAntiSpam(true);
                    return true;
                case 1:
                    // 客户端命中敏感词，替换消息体发送
                    message.setContent(result.getContent());
                    return true;
                default:
                    return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Gives the one-line preview text for a message. Text and tip messages use their own content.
     * Notifications are rendered by TeamNotificationHelper. Net calls become the SDK's send tip
     * inside brackets. Other known types get a fixed bracketed label, for example an image message
     * gives "[图片]", and any other type falls to the default label.
     */
    private static String getMsgDigest(IMMessage message) {
        String content = "";
        switch (message.getMsgType()) {
            case text:
                content = message.getContent();
                break;
            case tip:
                content = message.getContent();
                break;
            case image:
                content = "[图片]";
                break;
            case video:
                content = "[视频]";
                break;
            case audio:
                content = "[语音消息]";
                break;
            case location:
                content = "[位置]";
                break;
            case file:
                content = "[文件]";
                break;
            case notification:
                // The cast relies on notification messages carrying a NotificationAttachment; any
                // other attachment type would throw a ClassCastException here.
                content = TeamNotificationHelper.getTeamNotificationText(message.getSessionId(), message.getFromAccount(),
                        (NotificationAttachment) message.getAttachment());
                break;
            case robot:
                content = "[机器人消息]";
                break;
            case nrtc_netcall:
                content = String.format("[%s]", MsgTypeEnum.nrtc_netcall.getSendMessageTip());
                break;
            default:
                content = "[自定义消息] ";
                break;
        }
        return content;
    }

    /**
     * An inner, non-static class, so its click handlers can reach the fragment's
     * askListViewAdapter, lv_view and getString. It wraps the list it is given without copying, so
     * removals here change the caller's list.
     */
    public class AskContactAdapter extends BaseAdapter {
        private Context context;//运行上下文
        private List<AskUser> listItems;//信息集合
        private LayoutInflater inflater;//视图容器

        public AskContactAdapter(Context context, List<AskUser> listItems) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.listItems = listItems;
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids shift whenever a request is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 自定义视图
            ListItemView listItemView = null;
            // Rows are recycled: a new row is inflated and its views cached in a ListItemView tag,
            // while a reused row takes its holder from the tag, and every field below is rebound
            // each time.
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = inflater.inflate(R.layout.item_ask_contacts, null);
                //头像
                listItemView.image = convertView.findViewById(R.id.ask_contact_image);
                //姓名
                listItemView.name = convertView.findViewById(R.id.ask_contact_name);
                listItemView.msg = convertView.findViewById(R.id.ask_contact_msg);
                listItemView.agree = convertView.findViewById(R.id.btn_ask_new_friend_agree);
                listItemView.refuse = convertView.findViewById(R.id.btn_ask_new_friend_refuse);
                // 设置控件集到convertView
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            listItemView.name.setText(listItems.get(position).getuserUid());
            String msg = listItems.get(position).getuserMsg();
            // A null message, or the literal strings "null" or "NULL", counts as absent, and the
            // fallback string resource is shown instead.
            if (msg != null && !msg.equals("null") && !msg.equals("NULL")) {
                listItemView.msg.setText(listItems.get(position).getuserMsg());
            } else {
                listItemView.msg.setText(getString(R.string.str_dfqqhy));
            }

            // The default head image serves as both placeholder and error image, so a row never
            // shows an empty avatar.
            Glide.with(context).load(listItems.get(position).getuserHeadUrl()).centerCrop().placeholder(R.drawable.ico_default_head).error(R.drawable.ico_default_head).into(listItemView.image);

            // Agree sends ack_add_friend with message "1", removes the request and refreshes the
            // panel. It then broadcasts get_friend_list so the new friend can appear, and hides
            // the panel once no requests remain. The position is the one captured when the row was
            // bound; notifyDataSetChanged rebinds rows, so the listeners get fresh positions.
            listItemView.agree.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        iMessage msg = new iMessage();
                        msg.setCmd("ack_add_friend");
                        msg.setUid(UploadFileService.me.getuserUid());
                        msg.setTo_Uid(listItems.get(position).getuserUid());
                        msg.setMessage("1");

                        Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_NEW_MSG");
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("MSG", msg);
                        intent.putExtras(bundle);
                        context.sendBroadcast(intent);

                        listItems.remove(position);
                        askListViewAdapter.notifyDataSetChanged();

                        // 获取好友列表，刷新
                        iMessage msg2 = new iMessage();
                        msg2.setCmd("get_friend_list");
                        msg2.setUid(UploadFileService.me.getuserUid());

                        Intent intent2 = new Intent("com.xtkj.ble.dolp.ACTION_NEW_MSG");
                        Bundle bundle2 = new Bundle();
                        bundle2.putParcelable("MSG", msg2);
                        intent2.putExtras(bundle2);
                        context.sendBroadcast(intent2);

                        if (listItems.size() == 0)
                            lv_view.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }

                }
            });
            // Refuse sends the same command with message "0" and removes the row. No friend-list
            // refresh is requested, since the list is unchanged.
            listItemView.refuse.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        iMessage msg = new iMessage();
                        msg.setCmd("ack_add_friend");
                        msg.setUid(UploadFileService.me.getuserUid());
                        msg.setTo_Uid(listItems.get(position).getuserUid());
                        msg.setMessage("0");

                        Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_NEW_MSG");
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("MSG", msg);
                        intent.putExtras(bundle);
                        context.sendBroadcast(intent);

                        listItems.remove(position);
                        askListViewAdapter.notifyDataSetChanged();

                        if (listItems.size() == 0)
                            lv_view.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });

            return convertView;
        }

        /**
         * View holder stored as the row's tag so recycled rows skip findViewById.
         */
        public final class ListItemView {
            public ImageView image;
            public TextView name;
            public TextView msg;
            public Button agree;
            public Button refuse;
        }
    }

}
