/*
 * Stand-in for the billing library's purchase, read from its JSON ("purchaseState" 1 is
 * purchased; "productId" is the SKU). The stand-in client never makes one.
 */
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String mJson;
    private final String mSignature;
    private final JSONObject mData;

    public Purchase(String json, String signature) throws JSONException {
        mJson = json;
        mSignature = signature;
        mData = new JSONObject(json);
    }

    public String getOriginalJson() {
        return mJson;
    }

    public int getPurchaseState() {
        return mData.optInt("purchaseState");
    }

    public String getPurchaseToken() {
        return mData.optString("purchaseToken");
    }

    public String getSignature() {
        return mSignature;
    }

    public String getSku() {
        return mData.optString("productId");
    }

    public boolean isAcknowledged() {
        return mData.optBoolean("acknowledged");
    }

    /**
     * The answer to an owned-purchases query: its result and the purchases.
     */
    public static class PurchasesResult {

        private final BillingResult mResult;
        private final List<Purchase> mPurchases;

        public PurchasesResult(BillingResult result, List<Purchase> purchases) {
            mResult = result;
            mPurchases = purchases;
        }

        public int getResponseCode() {
            return mResult.getResponseCode();
        }

        public BillingResult getBillingResult() {
            return mResult;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchases;
        }
    }
}
