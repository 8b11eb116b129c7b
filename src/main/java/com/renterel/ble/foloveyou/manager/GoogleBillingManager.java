/*
 * Holds one process-wide Google Play BillingClient and reports its connection outcome through an
 * integer-coded callback. A caller gets the instance, optionally sets a GoogleBillingListener,
 * then calls createClient, which builds the client and starts connecting. isReady,
 * getBillingClient and endConn act on whatever client the last createClient built. Purchase
 * updates from the client go to whichever listener is set when they arrive.
 */
package com.renterel.ble.foloveyou.manager;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.renterel.ble.foloveyou.interface_.GoogleBillingListener;

import java.util.List;

/*
谷歌支付管理器
 */

public class GoogleBillingManager
{
    private static GoogleBillingManager instance;
    /**
     * Null until createClient runs; each successful createClient call replaces it with a newly
     * built client.
     */
    private BillingClient billingClient;
    //谷歌支付监听
    private GoogleBillingListener billingListener;

    //单例
    private GoogleBillingManager()
    {
    }

    /*
     双重锁定 + 懒汉单例，对创建实例进行加锁保护，只有没创建时进行操作
     */
    public static GoogleBillingManager getInstance()
    {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each creating one.
        if (instance == null)
        {
            synchronized (GoogleBillingManager.class)
            {
                if (instance == null)
                {
                    instance = new GoogleBillingManager();
                }
            }
        }
        return instance;
    }

    /*
    创建谷歌支付客户端
     */
    public void createClient(final Context context, final GoogleBillingCreateResultCallback callback)
    {
        // With no context no client is built, any earlier client stays in place, and the callback
        // gets -2.
        if (context == null)
        {
            Log.e("GoogleBilling", "连接谷歌的context为空");
            if (callback != null)
            {
                callback.onResult(-2, "连接谷歌的context为空2");
            }
            return;
        }

        // The builder is given the application context rather than the one passed in, so an
        // Activity passed here is not the context the client holds.
        billingClient = BillingClient
                .newBuilder(context.getApplicationContext())
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener()
                {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list)
                    {
                        // The listener field is read when each update arrives, so
                        // setBillingListener may run before or after createClient; with no
                        // listener set, updates are dropped.
                        if (billingListener != null)
                        {
                            billingListener.onPurchasesUpdated(billingResult, list);
                        }
                    }
                })//监听(主要用于订阅或折扣商品的二次确认购买和购买后回调接口)
                .build();

        Log.i("GoogleBillingManager", "开始连接谷歌");
        // Connecting is asynchronous in the billing library, so the outcome reaches the callback
        // later through the state listener below.
        startConn(callback);
    }

    public BillingClient getBillingClient()
    {
        return billingClient;
    }

    /**
     * Replaces any earlier listener rather than adding to it; passing null stops forwarding.
     */
    public void setBillingListener(GoogleBillingListener billingListener)
    {
        this.billingListener = billingListener;
    }

    public boolean isReady()
    {
        // False before the first createClient, since the client is still null.
        if (billingClient != null && billingClient.isReady())
        {
            return true;
        }
        return false;
    }

    private void startConn(final GoogleBillingCreateResultCallback callback)
    {
        if (isReady())
        {
            Log.e("GoogleBillingManager", "谷歌客户端未初始化");
            if (callback != null)
            {
                callback.onResult(-1, "谷歌客户端未初始化2");
            }
            return;
        }

        //开始连接
        BillingClientStateListener billingClientStateListener = new BillingClientStateListener()
        {
            /*
            连接结果
             */
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                // Code 0 means connected; any other setup result is passed on as the library's own
                // response code.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    //连接成功啦，可以随心所欲的操作啦啦啦！
                    Log.e("TAG", "连接成功，可以开始操作了~~~");
                    if (callback != null)
                    {
                        callback.onResult(0, "谷歌客户端连接成功");
                    }
                } else
                {
                    //连接啥都没有发生，建议重连。或者也可以提示连接失败啥的自由发挥
                    Log.e("TAG", "连接未成功: " + billingResult.getResponseCode());
                    if (callback != null)
                    {
                        callback.onResult(billingResult.getResponseCode(), "谷歌客户端连接未成功2");
                    }
                }
            }

            /*
            连接断开（网络、被迫关闭等），重新连接或者其他方式的表示失败提示
             */
            @Override
            public void onBillingServiceDisconnected()
            {
                // A lost connection reports -3; nothing here reconnects, and startConn is private,
                // so a new connection needs another createClient call.
                Log.e("TAG", "连接失败");
                if (callback != null)
                {
                    callback.onResult(-3, "谷歌客户端连接失败2");
                }
            }
        };

        billingClient.startConnection(billingClientStateListener);
    }

    /*
    结束谷歌支付连接
     */
    public void endConn()
    {
        // The field stays set after ending; a later createClient builds a fresh client instead of
        // reusing this one.
        if (billingClient != null)
        {
            billingClient.endConnection();
        }
    }

    /*
    谷歌支付创建客户端返回接口
     */
    public interface GoogleBillingCreateResultCallback
    {
        /**
         * Codes used here include 0 for a connection, -2 for a null context, -3 for a dropped
         * connection, and the library's response code for a failed setup.
         */
        void onResult(int code, String msg);
    }
}
