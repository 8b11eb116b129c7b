/*
 * Billing event callback; GoogleBillingManager forwards each purchase update to onPurchasesUpdated
 * with the client's own result and purchase list, passed on unchanged.
 */
package com.renterel.ble.foloveyou.interface_;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface GoogleBillingListener
{
    void onProductDetailsSus(List<ProductDetails> productDetailsList);

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);

    void onAcknowledgeSus(String token);

    void onConsumeSus(String token);

}
