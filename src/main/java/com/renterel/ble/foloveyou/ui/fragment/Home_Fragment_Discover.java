/*
 * Shows a swipeable stack of other users' photos for an add-friend feature and lets the user like
 * a card, with liking gated by an in-app purchase. Each time the screen is resumed or shown, the
 * server's show-me flag is fetched. If the flag is on and no cards are loaded yet, the code checks
 * that the user has a social photo and then downloads the photo list into userData, which is
 * passed to the card adapter. Right swipes and the like button check the static isBuyAddFriend
 * flag: when it is set, a confirm dialog leads to a like request, and otherwise a billing product
 * query starts. That query's listener opens the purchase flow and acknowledges the result.
 * newInstance keeps one shared fragment, and onDestroy clears it.
 */
package com.renterel.ble.foloveyou.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.CardStackAdapter;
import com.renterel.ble.foloveyou.bean.DiscoverUser;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.renterel.ble.foloveyou.interface_.GoogleBillingListener;
import com.renterel.ble.foloveyou.interface_.IGetSocialPhoto;
import com.renterel.ble.foloveyou.manager.GoogleBillingManager;
import com.renterel.ble.foloveyou.tool.CommToast;
import com.renterel.ble.foloveyou.tool.GoogleBillHelper;
import com.renterel.ble.foloveyou.tool.Log;
import com.renterel.ble.foloveyou.ui.activity.AboutActivity;
import com.renterel.ble.foloveyou.ui.activity.UploadSocialPhotoActivity;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.Duration;
import com.yuyakaido.android.cardstackview.StackFrom;
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting;
import com.yuyakaido.android.cardstackview.SwipeableMethod;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The layout manager is built with this fragment as its CardStackListener, so swipe events come
 * back to the callbacks at the end of the class. The fragment also passes itself to
 * setOnClickListener, so every button click lands in onClick.
 */
public class Home_Fragment_Discover extends BaseFragment implements CardStackListener {

    private final String TAG = "Home_Fragment_Discover";

    /**
     * These views are looked up in initView and stay null until then, which is why every network
     * callback checks them for null before changing their visibility.
     */
    CardStackView cardView;
    FloatingActionButton unlikeButton, likeButton;
    ImageView uploadPhotoBtn;
    LinearLayout storeBtn;
    /**
     * Holds the stack's animation settings and reports the top position, which onClick and
     * onCardSwiped use as an index into userData.
     */
    private CardStackLayoutManager manager;
    private CardStackAdapter adapter;

    /**
     * Shared by every instance because it is static. checkPurchase overwrites it from the owned
     * purchases, and onConsumeSus sets it to true. While it is true, a like goes through a confirm
     * dialog instead of billing.
     */
    public static boolean isBuyAddFriend;
    /**
     * Card data in stack order, so card position n is userData.get(n). requestUsers clears and
     * refills it, and a non-empty list is what lets the show-me callbacks skip a reload.
     */
    private volatile List<DiscoverUser> userData = new ArrayList<>();

    /**
     * The single instance that newInstance returns. onDestroy resets it so that a destroyed
     * fragment is never handed out again.
     */
    private static Home_Fragment_Discover fragment;
    /**
     * 商店类
     */
    public GoogleBillHelper billProxy = new GoogleBillHelper();

    /**
     * Passed to every product details query, so the product details, purchase and acknowledge
     * results for the add-friend product all reach the inner listener class below.
     */
    public GoogleBillingListenerImpl billingListenerImpl = new GoogleBillingListenerImpl();
    /**
     * The same product id is used for the product details query and for spotting an owned purchase
     * in checkPurchase, so the two must match.
     */
    public static final String productAddFriendId = "com.renterel.ble.foloveyou.social"; // 申请交友商品ID
    /**
     * 记录是否是点击的右边按钮，来进行该表交友消费状态
     */
    private boolean isClickRightButton = false;
    /**
     * 是否正在测试谷歌支付
     */
    public static boolean isTestingGooglePlay = false;
    /**
     * The like button only starts a billing query while this is true. While it is false, the
     * button just swipes the card right, with no like request and no billing.
     */
    public static boolean isGooglePlayAvailable = false;

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 这个是界面显示时执行的
     */
    @Override
    public void onResume() {
        super.onResume();
        // The uid comes from the "UID" preferences and defaults to an empty string, so the request
        // is still sent when no uid has been saved.
        SharedPreferences sp = getActivity().getSharedPreferences("UID",
                Context.MODE_PRIVATE);
        String uid = sp.getString("UID", "");
        String pass = sp.getString("PASS", null);
        final String reqUrl = ServerConfig.BASE + "/mobile_app/get_show_me.php?uid=" + uid;

        // A failed request is ignored here, so the buttons and the stack keep whatever visibility
        // they already had.
        OkHttpUtils.get().url(reqUrl).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // getString throws when "ret" or "show_me" is missing. The catch below then
                    // swallows it, so the views stay unchanged.
                    JSONObject jsonObject = new JSONObject(response);
                    String ret = jsonObject.getString("ret");
                    String conf = jsonObject.getString("show_me");
                    if (ret != null) {
                        // The views are shown only when both ret and show_me equal "1". For
                        // example, ret "1" with show_me "0" hides them, and any other ret also
                        // hides them.
                        if (ret.equals("1")) {
                            if (conf != null) {
                                if (conf.equals("1")) {
                                    // Cards that are already loaded are just revealed again, with
                                    // no new network request, so the stack keeps its place across
                                    // resumes.
                                    if (userData.size() > 0) {
                                        if (likeButton != null) {
                                            likeButton.setVisibility(View.VISIBLE);
                                        }
                                        if (unlikeButton != null) {
                                            unlikeButton.setVisibility(View.VISIBLE);
                                        }
                                        if (cardView != null) {
                                            cardView.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // With no cards loaded, the photo list is fetched only
                                        // after the server confirms the user has a social photo;
                                        // otherwise the feature stays hidden.
                                        hasSocialPhoto(new IGetSocialPhoto() {
                                            @Override
                                            public void onGetSocialPhoto(boolean hasPhoto) {
                                                if (hasPhoto) {
                                                    // requestUsers runs asynchronously, so the views
                                                    // become visible at once and the cards arrive when
                                                    // the list response is parsed.
                                                    requestUsers();

                                                    if (likeButton != null) {
                                                        likeButton.setVisibility(View.VISIBLE);
                                                    }
                                                    if (unlikeButton != null) {
                                                        unlikeButton.setVisibility(View.VISIBLE);
                                                    }
                                                    if (cardView != null) {
                                                        cardView.setVisibility(View.VISIBLE);
                                                    }
                                                } else {
                                                    if (likeButton != null) {
                                                        likeButton.setVisibility(View.GONE);
                                                    }
                                                    if (unlikeButton != null) {
                                                        unlikeButton.setVisibility(View.GONE);
                                                    }
                                                    if (cardView != null) {
                                                        cardView.setVisibility(View.GONE);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // Show-me is turned off on the server, so any cards and
                                    // buttons revealed earlier are hidden again.
                                    if (likeButton != null) {
                                        likeButton.setVisibility(View.GONE);
                                    }
                                    if (unlikeButton != null) {
                                        unlikeButton.setVisibility(View.GONE);
                                    }
                                    if (cardView != null) {
                                        cardView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } else {
                            // Any ret other than "1" is treated like show-me being off.
                            if (likeButton != null) {
                                likeButton.setVisibility(View.GONE);
                            }
                            if (unlikeButton != null) {
                                unlikeButton.setVisibility(View.GONE);
                            }
                            if (cardView != null) {
                                cardView.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }



            }
        });
    }

    /**
     * Lazily creates the shared instance on the first call and returns the same object on later
     * calls until onDestroy resets the field.
     */
    public static Home_Fragment_Discover newInstance() {
        if (null == fragment) {
            fragment = new Home_Fragment_Discover();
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

        // The views found in initView must belong to this layout once it is attached to the
        // activity.
        return R.layout.fragment_home_discover;
    }

    @Override
    protected void initView() {
        // Passing this fragment as the listener is what routes onCardSwiped and onCardDragging
        // back into the code below.
        manager = new CardStackLayoutManager(getContext(), this);
        manager.setStackFrom(StackFrom.None);
        // Two cards are drawn at a time, each one behind offset by 8 and scaled by 0.95. A drag
        // past the 0.3 swipe threshold completes a swipe, and the card tilts at most 40 degrees.
        manager.setVisibleCount(2);
        manager.setTranslationInterval(8.0f);
        manager.setScaleInterval(0.95f);
        manager.setSwipeThreshold(0.3f);
        manager.setMaxDegree(40.0f);
        // Cards can leave in any direction, but onCardSwiped only acts on Direction.Right. Other
        // directions just advance the stack and count toward the reload check.
        manager.setDirections(Direction.FREEDOM);
        manager.setCanScrollHorizontal(true);
        manager.setCanScrollVertical(true);
        // Automatic swipes are needed for the buttons, which call cardView.swipe(). Manual swipes
        // are needed for finger drags.
        manager.setSwipeableMethod(SwipeableMethod.AutomaticAndManual);

        // The views are found through the activity, so the fragment layout must already be part of
        // the activity's view tree. Otherwise findViewById returns null and the calls that follow
        // throw.
        cardView = getActivity().findViewById(R.id.card_stack_view);

        cardView.setLayoutManager(manager);

        unlikeButton = getActivity().findViewById(R.id.unlike_button);
        likeButton = getActivity().findViewById(R.id.like_button);

        uploadPhotoBtn = getActivity().findViewById(R.id.upload_img_btn);
        storeBtn = getActivity().findViewById(R.id.ll_store_btn);
        storeBtn.setBackgroundResource(R.drawable.butten_bg2);
        // Every button uses the fragment itself as its listener, so onClick tells them apart by
        // view id.
        likeButton.setOnClickListener(this);
        unlikeButton.setOnClickListener(this);
        uploadPhotoBtn.setOnClickListener(this);
        storeBtn.setOnClickListener(this);

        /**
         * 开始初始化应该是不显示的，要判断是不是显示交友后才显示
         */
        likeButton.setVisibility(View.GONE);
        unlikeButton.setVisibility(View.GONE);
        cardView.setVisibility(View.GONE);
    }

    /**
     * 设定是否显示商店
     */
    public void setStoreBtnShow(boolean isShow){
        // Needs initView to have run first, because storeBtn is null before that.
        if (isShow) {
            storeBtn.setVisibility(View.VISIBLE);
        } else {
            storeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 这是FragmentShow时再调转数据
     */
    public void onFragmentShow(){
        // Follows the same show-me decision as onResume, but adds feedback: a toast when cards are
        // being requested, and the upload dialog when the user has no social photo.
        Log.e(TAG, "界面继续");
//需要给后台设置显示我关闭时，这时之前变化的全部需要重置回到GONE
            SharedPreferences sp = getActivity().getSharedPreferences("UID",
                    Context.MODE_PRIVATE);
            String uid = sp.getString("UID", "");
            String pass = sp.getString("PASS", null);
            final String reqUrl = ServerConfig.BASE + "/mobile_app/get_show_me.php?uid=" + uid;

            OkHttpUtils.get().url(reqUrl).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String ret = jsonObject.getString("ret");
                        String conf = jsonObject.getString("show_me");
                        if (ret != null) {
                            if (ret.equals("1")) {
                                if (conf != null) {
                                    if (conf.equals("1")) {
                                        if (userData.size() > 0) {
                                            if (likeButton != null) {
                                                likeButton.setVisibility(View.VISIBLE);
                                            }
                                            if (unlikeButton != null) {
                                                unlikeButton.setVisibility(View.VISIBLE);
                                            }
                                            if (cardView != null) {
                                                cardView.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            hasSocialPhoto(new IGetSocialPhoto() {
                                                @Override
                                                public void onGetSocialPhoto(boolean hasPhoto) {
                                                    if (hasPhoto) {
                                                        requestUsers();

                                                        if (likeButton != null) {
                                                            likeButton.setVisibility(View.VISIBLE);
                                                        }
                                                        if (unlikeButton != null) {
                                                            unlikeButton.setVisibility(View.VISIBLE);
                                                        }
                                                        if (cardView != null) {
                                                            cardView.setVisibility(View.VISIBLE);
                                                        }

                                                        // This toast appears only on the path where the
                                                        // photo check passes and a fresh list is requested,
                                                        // not when cards were already loaded.
                                                        Toast.makeText(getActivity(), getString(R.string.qqdfhy_str), Toast.LENGTH_SHORT).show();

                                                    } else {
                                                        // With no social photo, the user is offered the
                                                        // upload screen, while the swipe controls stay
                                                        // hidden.
                                                        showNormalDialog();

                                                        if (likeButton != null) {
                                                            likeButton.setVisibility(View.GONE);
                                                        }
                                                        if (unlikeButton != null) {
                                                            unlikeButton.setVisibility(View.GONE);
                                                        }
                                                        if (cardView != null) {
                                                            cardView.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        if (likeButton != null) {
                                            likeButton.setVisibility(View.GONE);
                                        }
                                        if (unlikeButton != null) {
                                            unlikeButton.setVisibility(View.GONE);
                                        }
                                        if (cardView != null) {
                                            cardView.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } else {
                                if (likeButton != null) {
                                    likeButton.setVisibility(View.GONE);
                                }
                                if (unlikeButton != null) {
                                    unlikeButton.setVisibility(View.GONE);
                                }
                                if (cardView != null) {
                                    cardView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                }
            });
  }

    /**
     * 检测是否已经购买了交友商品
     */
    public static void checkPurchase(Activity activity) {
        // 查询订单信息
        if (!GoogleBillingManager.getInstance().getBillingClient().isReady()) {
            // When the billing client is not connected, only a log line is written and
            // isBuyAddFriend keeps its previous value.
            Log.e("Home_Fragment_discover", "billing客户端没连接");
        } else {
            // Asks the billing client for the in-app purchases the account currently owns. The
            // answer comes back asynchronously in the listener.
            GoogleBillingManager.getInstance().getBillingClient()
                    .queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Log.e("Home_Fragment_discover", "购买过的商品：" + billingResult.getResponseCode() + ", size=" + list.size());
                                // buyNew becomes true only if some purchase is in the PURCHASED
                                // state and lists productAddFriendId. For example, a list holding
                                // only a PENDING purchase of that product leaves it false.
                                boolean buyNew = false;
                                for (Purchase purchase : list) {
                                    Log.e("Home_Fragment_discover", "商品：" + purchase.getPackageName());
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                            && purchase.getProducts().contains(productAddFriendId)) {
                                        buyNew = true;
                                    }
                                }
                                // The flag is overwritten rather than only set, so an earlier true
                                // becomes false when no owned purchase matches.
                                isBuyAddFriend = buyNew;
                            } else {
                                // On any response code other than OK, the flag is left untouched.
                                Log.e("Home_Fragment_discover", "billing客户端查询订单返回错误");
                            }
                        }
                    });
        }
    }


    private void showNormalDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(getContext());

        normalDialog.setIcon(R.drawable.ico_logo);

        normalDialog.setTitle(getString(R.string.jiaoyou_str));
        normalDialog.setMessage(getString(R.string.dianji_str));
        normalDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button opens the photo upload screen. The negative button
                        // does nothing beyond the dialog's standard dismissal.
                        startActivity(new Intent(getActivity(), UploadSocialPhotoActivity.class));
                    }
                });
        normalDialog.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        normalDialog.show();
    }

    /**
     * 实现谷歌支付的回调处理
     */
    private class GoogleBillingListenerImpl implements GoogleBillingListener {
        /**
         * Handles the product details query made from onClick and onCardSwiped. Only the first
         * product is used, because that query names the single add-friend product id. An empty or
         * null list just logs.
         */
        @Override
        public void onProductDetailsSus(List<ProductDetails> list) {
            if (null != list && list.size() > 0) {
                Log.w("2找到了购买商品：" + list.size());
                // The purchase flow is given this same listener, so its outcome comes back through
                // onPurchasesUpdated.
                billProxy.onOpenGooglePlay(this, getActivity(), list.get(0));
            } else {
                Log.e("TAG", "2没有查询到相关产品~~~~");
            }
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // 处理购买结果
            if (null != purchases && purchases.size() != 0) {
                Log.e("2进入了 onPurchasesUpdated:" + purchases.size());
                // Every returned purchase is passed on for acknowledgement. Success is reported
                // back through onAcknowledgeSus on this listener.
                for (Purchase purchase : purchases) {
                    // 这个Acknowledgement是表示商品消费，需视情况来
                    Log.e("2购买的商品info：" + purchase.getOriginalJson() + ", pkg:" + purchase.getPackageName());
                    billProxy.onAcknowledgeAsync(this, purchase);
                }
            } else {
                // Any result without purchases lands here, whatever its response code. It shows
                // the disconnect toast if the client is not ready, and the buy-failed toast
                // otherwise.
                Log.e("2Purchase 列表为空");
                if (!GoogleBillingManager.getInstance().getBillingClient().isReady()) {
                    // 没有连接上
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
            // 处理消费的回调
            Log.e("TAG", "2消费结束，处理自己的业务逻辑~~~");
            // Marks the product as owned for this session, so later likes go through the confirm
            // dialog instead of billing.
            isBuyAddFriend = true;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommToast.showToast(mContext, getString(R.string.buySuccess));
                }
            });
        }

        @Override
        public void onAcknowledgeSus(String purchaseToken) {
            // 处理确认的回调
            Log.e("TAG", "2商品消费确认成功~");
        }
    }


    /**
     * 初始化数据信息
     */
    @Override
    protected void initData() {
        // Depends on cardView having been set in initView. The adapter receives userData here, and
        // requestUsers notifies it after refilling that list.
        adapter = new CardStackAdapter(getContext());

        adapter.setData(userData);

        cardView.setAdapter(adapter);


    }

    @Override
    public void onClick(View v) {
        // The unlike button sets a left-swipe animation and swipes the top card. onCardSwiped then
        // sees Direction.Left, sends no request, and only checks whether to reload.
        if (v.getId() == R.id.unlike_button) {
            SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder()
                    .setDirection(Direction.Left)
                    .setDuration(Duration.Normal.duration)
                    .setInterpolator(new AccelerateInterpolator())
                    .build();
            // The animation setting has to be set before swipe(), because the automatic swipe uses
            // whatever setting the manager holds when it is called.
            manager.setSwipeAnimationSetting(setting);
            cardView.swipe();
            isClickRightButton = false;
        } else if (v.getId() == R.id.like_button) {
            // Marks this as a button-driven like, so that onCardSwiped does not start billing a
            // second time for the right swipe it receives. Any drag resets the flag.
            isClickRightButton = true;
            // An owner gets a confirm dialog first. Only OK swipes the card right and sends the
            // like, and Cancel leaves the card in place.
            if (isBuyAddFriend) {
                new AlertDialog
                        .Builder(getActivity())
                        .setIcon(R.drawable.ico_logo)
                        .setTitle(R.string.fadd_str)
                        .setMessage(R.string.fadd_req_str)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder()
                                        .setDirection(Direction.Right)
                                        .setDuration(Duration.Normal.duration)
                                        .setInterpolator(new AccelerateInterpolator())
                                        .build();
                                manager.setSwipeAnimationSetting(setting);
                                cardView.swipe();
                                try {
                                    // The top position is bounds-checked before indexing. For
                                    // example, with 5 cards a top of 5 or -1 returns without
                                    // sending a like, although the swipe has already been started.
                                    int position = manager.getTopPosition();
                                    if ((position > userData.size() - 1) || (position < 0)) {
                                        return;
                                    }
                                    DiscoverUser maxDataUser = userData.get(position);
                                    likeOrUnlikeUser(maxDataUser.getUserId(), true);
                                } catch (Exception e) {
                                }
                            }
                        })
                        .create()
                        .show();
            } else {
                // Without billing, the card is just swiped right and nothing is sent to the
                // server.
                if (!isGooglePlayAvailable) {
                    SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder()
                            .setDirection(Direction.Right)
                            .setDuration(Duration.Normal.duration)
                            .setInterpolator(new AccelerateInterpolator())
                            .build();
                    manager.setSwipeAnimationSetting(setting);
                    cardView.swipe();
                } else {
                    // With billing expected but the client not connected, the user sees a toast
                    // and the card still advances. The return skips the product query.
                    if (!GoogleBillingManager.getInstance().getBillingClient().isReady()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommToast.showToast(mContext, getString(R.string.disconGooglePlay));
                            }
                        });

                        SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder()
                                .setDirection(Direction.Right)
                                .setDuration(Duration.Normal.duration)
                                .setInterpolator(new AccelerateInterpolator())
                                .build();
                        manager.setSwipeAnimationSetting(setting);
                        cardView.swipe();

                        return;
                    }

                    // Starts the purchase chain through billingListenerImpl. The card is not
                    // swiped on this path and stays on top until the user acts again.
                    billProxy.onQuerySkuDetailsAsync(billingListenerImpl, new GoogleBillHelper.GoogleBillingRequestCallBack() {
                        @Override
                        public void onResult(int billingResponseCode, String msg) {

                        }

                        @Override
                        public void onPurchaseCheck(boolean isGoodPurchase) {

                        }
                    }, BillingClient.ProductType.INAPP, productAddFriendId);
                }
            }
        } else if (v.getId() == R.id.upload_img_btn) {
            Log.e(TAG, "上传头像");
            startActivity(new Intent(getActivity(), UploadSocialPhotoActivity.class));
        } else if (v.getId() == R.id.ll_store_btn) {
            // The store opens in AboutActivity, which receives the URL and the title as the
            // "webUrl" and "title" extras.
            Intent storeIntent = new Intent(getActivity(), AboutActivity.class);
            Home_Fragment_Tab1.newInstance();
            storeIntent.putExtra("webUrl", Home_Fragment_Tab1.getStoreUrl());
            storeIntent.putExtra("title", getActivity().getString(R.string.store));
            startActivity(storeIntent);
        }
    }

    private void requestUsers() {
        // Fetches the full photo list. Each call replaces userData rather than appending to it.
        final String reqUrl = ServerConfig.BASE + "/mobile_app/tantan/get_photo_list_android.php";

        OkHttpUtils.get().url(reqUrl).build().execute(new StringCallback() {
            // On a network error, userData and the cards stay as they were.
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e(TAG, "交友用户返回：" + response);
                try {
                    // The list is cleared before the response is parsed, so a response whose ret
                    // is not "1", or one that fails to parse, leaves userData empty.
                    userData.clear();
                    JSONObject jsonObject = new JSONObject(response);
                    String ret = jsonObject.getString("ret");
                    if (ret.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("photo_list");
                        if (null != jsonArray) {
                            // Each entry needs both "uid" and "photo". A missing key throws, which
                            // stops the loop and skips the notify below.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                String uid = item.getString("uid");
                                String photo = item.getString("photo");
                                DiscoverUser user = new DiscoverUser(uid, photo);
                                userData.add(user);
                            }
                            // The adapter is notified once, after the whole list is built, rather
                            // than once per item.
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Log.e(TAG, "ret=0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "JSON解析异常");
                }

            }
        });
    }

    /**
     * 关注和取消关注交友用户
     */
    private void likeOrUnlikeUser(String userId, boolean isLike) {
        // Only ever called with isLike true in this class. For example, uid "7" liking target "42"
        // builds like.php?uid=7&target_uid=42&like=1, with the password sent as a form field.
        SharedPreferences sp = getActivity().getSharedPreferences("UID",
                Context.MODE_PRIVATE);
        String uid = sp.getString("UID", "");
        String pass = sp.getString("PASS", null);
        final String reqUrl = ServerConfig.BASE + "/mobile_app/tantan/like.php" +
                "?uid=" + uid +
                "&target_uid=" + userId + "&like=" + (isLike ? 1 : 0);

        OkHttpUtils.post().url(reqUrl).addParams("password", pass).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "like用户失败");
            }

            @Override
            public void onResponse(String response, int id) {
                // The response is only logged; success or failure does not change the cards or any
                // flags.
                Log.e(TAG, "like用户返回：" + response);
            }
        });
    }

    /**
     * Reports through the callback whether the server holds a social photo for this uid. A network
     * error reports false.
     */
    private void hasSocialPhoto(IGetSocialPhoto callback) {
        SharedPreferences sp = getActivity().getSharedPreferences("UID",
                Context.MODE_PRIVATE);
        String uid = sp.getString("UID", "");
        final String reqUrl = ServerConfig.BASE + "/mobile_app/tantan/get_photo.php" +
                "?uid=" + uid;

        OkHttpUtils.get().url(reqUrl).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "like用户头像失败");
                if (callback != null) {
                    callback.onGetSocialPhoto(false);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e(TAG, "like用户头像返回：" + response);
                if (callback != null) {
                    // A plain substring test on the raw text, not JSON parsing. For example,
                    // {"ret":"1"} gives true, while {"ret": "1"} with a space or {"ret":1} without
                    // quotes gives false.
                    callback.onGetSocialPhoto(response.contains("\"ret\":\"1"));
                }
            }
        });
    }

    //----------------------
    //    滑动监听事件回调
    //----------------------

    @Override
    public void onCardDragging(Direction direction, float ratio) {
        // Any finger drag clears the button flag, so a right swipe by hand is handled in
        // onCardSwiped as a manual like, with its own billing or confirm step.
        isClickRightButton = false;
    }

    /**
     * 滑动结束卡片
     */
    @Override
    public void onCardSwiped(Direction direction) {
        // After a swipe the top position has already moved past the swiped card, so the swiped
        // card is at top minus one. For example, with 10 cards, swiping the last one gives top 10
        // and index 9. A top of 0 or above the list size is logged and ignored.
        int position = manager.getTopPosition();
        if ((position > userData.size()) || (position < 1)) {
            Log.e(TAG, "滑动卡片数组越界");
            return;
        }
        final DiscoverUser maxDataUser = userData.get(manager.getTopPosition() - 1);// 该数组index是从0开始, 上拉的最后一个
        Log.e(TAG, "滑动了图片：" + direction + ", top=" + position + ", name=" + maxDataUser.getUserId());

        // Only manual right swipes are handled here, because button-driven ones did their checks
        // in onClick. The card has already left the stack whichever branch runs.
        if (direction == Direction.Right) {
            if (!isClickRightButton) {
                // Readiness is checked before ownership, so while the client is disconnected even
                // an owner only gets the toast and no like request.
                if (!GoogleBillingManager.getInstance().getBillingClient().isReady()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommToast.showToast(mContext, getString(R.string.disconGooglePlay));
                        }
                    });
                } else if (isBuyAddFriend) {
                    // Cancel drops the like, but the card stays swiped away. OK sends the like for
                    // the user captured before the dialog opened.
                    new AlertDialog
                            .Builder(getActivity())
                            .setIcon(R.drawable.ico_logo)
                            .setTitle(R.string.fadd_str)
                            .setMessage(R.string.fadd_req_str)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    try {
                                        likeOrUnlikeUser(maxDataUser.getUserId(), true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .create()
                            .show();
                } else {
                    // A non-owner's manual right swipe starts the purchase chain, and no like
                    // request is sent for this card.
                    billProxy.onQuerySkuDetailsAsync(billingListenerImpl, new GoogleBillHelper.GoogleBillingRequestCallBack() {
                        @Override
                        public void onResult(int billingResponseCode, String msg) {

                        }

                        @Override
                        public void onPurchaseCheck(boolean isGoodPurchase) {

                        }
                    }, BillingClient.ProductType.INAPP, productAddFriendId);
                }
            }
        }

        // Reloads the list when the top position reaches exactly 10. For example, after the tenth
        // card is swiped, requestUsers replaces userData with a fresh list.
        if (position == 10) {
            requestUsers();
        }
    }

    /**
     * These remaining callbacks are required by CardStackListener and have nothing to do here.
     */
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
