/*
 * Wraps the Play Billing calls the app makes on the shared client held by GoogleBillingManager:
 * product lookup, opening the purchase screen, acknowledging a paid purchase and checking for an
 * owned one-time product. Queries answer asynchronously, and GoogleBillingRequestCallBack gets the
 * raw response code and message of each one, while product lists and purchase outcomes go to a
 * GoogleBillingListener. The usual order is onQuerySkuDetailsAsync, then onOpenGooglePlay with one
 * of the returned ProductDetails, then onAcknowledgeAsync with the purchase delivered through the
 * manager. Each call fetches the client from GoogleBillingManager.getInstance() when it runs, so
 * the helper keeps no state of its own.
 */
package com.renterel.ble.foloveyou.tool;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.renterel.ble.foloveyou.interface_.GoogleBillingListener;
import com.renterel.ble.foloveyou.manager.GoogleBillingManager;

import java.util.Collections;
import java.util.List;

/**
 * 谷歌支付的查询、购买、确认，用 GoogleBillingManager 建好的客户端。
 * Every result code and message is the billing library's own, so with no store the queries
 * report its errors and nothing counts as bought.
 */
public class GoogleBillHelper {

    private static final String TAG = "GoogleBillHelper";

    /**
     * 只查询商品，结果码交给 callBack
     */
    public void onOnlyQuerySkuDetailsAsync(final GoogleBillingRequestCallBack callBack, String productType, String productId) {
        // The returned list is dropped; callBack sees only the response code and debug message.
        queryProductDetails(productType, productId, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                callBack.onResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        });
    }

    /**
     * 查询商品；查到后交给 billingListener.onProductDetailsSus，由它打开购买页
     */
    public void onQuerySkuDetailsAsync(final GoogleBillingListener billingListener, final GoogleBillingRequestCallBack callBack,
                                       String productType, String productId) {
        queryProductDetails(productType, productId, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // callBack hears every outcome, success or not, before the listener gets the list.
                callBack.onResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
                // Only an OK response forwards the list to billingListener; on any other code the
                // listener hears nothing and callBack alone carries the failure.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingListener.onProductDetailsSus(list);
                }
            }
        });
    }

    private void queryProductDetails(String productType, String productId, ProductDetailsResponseListener listener) {
        // Builds a query for exactly one product; productType must be one of
        // BillingClient.ProductType's values, such as INAPP or SUBS.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();
        // The answer arrives later on the listener, not before this method returns.
        GoogleBillingManager.getInstance().getBillingClient().queryProductDetailsAsync(params, listener);
    }

    /**
     * 打开谷歌购买页；购买结果经 GoogleBillingManager 回到 billingListener.onPurchasesUpdated
     */
    public void onOpenGooglePlay(GoogleBillingListener billingListener, Activity activity, ProductDetails productDetails) {
        // The listener is registered with the manager before launching, because the purchase
        // result is delivered there and not as a return value here.
        GoogleBillingManager.getInstance().setBillingListener(billingListener);
        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                .build();
        // This result only tells whether the purchase screen could be opened; it is logged and not
        // passed on, so a failed launch reaches no callback.
        BillingResult billingResult = GoogleBillingManager.getInstance().getBillingClient().launchBillingFlow(activity, params);
        Log.i(TAG, "launchBillingFlow: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
    }

    /**
     * 确认（消费）已付款的购买。确认成功后先报 onAcknowledgeSus，再报 onConsumeSus 让界面开通功能；
     * 已确认过的购买直接报 onConsumeSus。未付款（PENDING 等）的购买不做处理。
     */
    public void onAcknowledgeAsync(final GoogleBillingListener billingListener, Purchase purchase) {
        // Pending or unspecified purchases return silently; a purchase can only be acknowledged
        // once its state is PURCHASED.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        final String token = purchase.getPurchaseToken();
        // An already acknowledged purchase skips the request and goes straight to onConsumeSus, so
        // onAcknowledgeSus fires only for a purchase this call acknowledged.
        if (purchase.isAcknowledged()) {
            billingListener.onConsumeSus(token);
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(token)
                .build();
        // The response comes back asynchronously; token is final so the callback reports the same
        // purchase it was sent for.
        GoogleBillingManager.getInstance().getBillingClient().acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingListener.onAcknowledgeSus(token);
                    billingListener.onConsumeSus(token);
                } else {
                    // On failure only a log line is written; neither listener method runs, so the
                    // caller gets no signal and the purchase stays unacknowledged.
                    Log.e(TAG, "acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * 查询是否已购买 productId（一次性商品）。查询成功时 onPurchaseCheck 报结果，结果码总交给 onResult。
     */
    public void checkIfPurchased(final String productId, final GoogleBillingRequestCallBack callBack) {
        // Only one-time (INAPP) purchases are listed, so a subscription productId never counts as
        // bought here.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        GoogleBillingManager.getInstance().getBillingClient().queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // onPurchaseCheck fires only on OK, so an error is told apart from "not bought"
                // only by the code onResult receives.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    boolean isPurchased = false;
                    // Every purchase is scanned; one purchase may hold several products, so
                    // productId is matched against getProducts(), and a PENDING purchase does not
                    // count.
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                && purchase.getProducts().contains(productId)) {
                            isPurchased = true;
                        }
                    }
                    callBack.onPurchaseCheck(isPurchased);
                }
                // Runs after onPurchaseCheck on success, and alone on failure.
                callBack.onResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        });
    }

    /**
     * 请求结果回调
     */
    public interface GoogleBillingRequestCallBack {
        /**
         * Receives the billing response code and debug message of the query.
         */
        void onResult(int code, String message);

        /**
         * Called only from checkIfPurchased, and only when its query returned OK.
         */
        void onPurchaseCheck(boolean isPurchased);
    }
}
