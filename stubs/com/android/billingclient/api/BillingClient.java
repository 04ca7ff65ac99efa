/*
 * Stand-in for the store's billing library client (not rebuilt; it answers unpaid). It connects
 * with code 0 and is ready until closed; gives one SkuDetails per asked id; answers every billing
 * flow with code 1 (cancelled) and no purchases; owns no purchases; consumes and acknowledges
 * with code 0, logging them under the tag "BillingClient". Nothing here makes a purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    private final static String LOG_TAG = "BillingClient";

    private final PurchasesUpdatedListener mPurchasesListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        mPurchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {

        private PurchasesUpdatedListener mPurchasesListener;

        public Builder setListener(PurchasesUpdatedListener purchasesListener) {
            mPurchasesListener = purchasesListener;
            return this;
        }

        /** Pending purchases are accepted; the stand-in makes none. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mPurchasesListener);
        }
    }

    /** Whether the client is connected. */
    public boolean isReady() {
        return mReady;
    }

    /** Connects, and tells the listener with code 0. */
    public void startConnection(BillingClientStateListener stateListener) {
        mReady = true;
        stateListener.onBillingSetupFinished(new BillingResult(0, ""));
    }

    /** Answers a product query with one SkuDetails per asked id. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        try {
            for (String id : params.mSkus) {
                details.add(new SkuDetails(new JSONObject().put("productId", id).put("type", params.mType).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onSkuDetailsResponse(new BillingResult(0, ""), details);
    }

    /** The player cancels every billing flow: code 1 and no purchases. */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(LOG_TAG, "billing flow for " + params.mSkuDetails.getSku() + " cancelled");
        mPurchasesListener.onPurchasesUpdated(new BillingResult(1, "User canceled."), null);
    }

    /** The player owns no purchases. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(0, ""), new ArrayList<Purchase>());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Log.i(LOG_TAG, "consumed " + params.mPurchaseToken);
        listener.onConsumeResponse(new BillingResult(0, ""), params.mPurchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Log.i(LOG_TAG, "acknowledged " + params.mPurchaseToken);
        listener.onAcknowledgePurchaseResponse(new BillingResult(0, ""));
    }

    /** Closes the connection. */
    public void endConnection() {
        mReady = false;
    }
}
