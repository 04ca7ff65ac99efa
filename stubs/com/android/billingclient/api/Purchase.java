/*
 * Stand-in for the billing library's purchase, read from its JSON: a() the JSON, b()
 * "purchaseState" (1 purchased), c() "purchaseToken", d() the signature, e() "productId",
 * f() "acknowledged". The stand-in client never makes one.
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

    public String a() {
        return mJson;
    }

    public int b() {
        return mData.optInt("purchaseState");
    }

    public String c() {
        return mData.optString("purchaseToken");
    }

    public String d() {
        return mSignature;
    }

    public String e() {
        return mData.optString("productId");
    }

    public boolean f() {
        return mData.optBoolean("acknowledged");
    }

    /**
     * The answer to an owned-purchases query: c() its code, a() its result, b() the purchases.
     */
    public static class a_2 {

        private final d_2 mResult;
        private final List<Purchase> mPurchases;

        public a_2(d_2 result, List<Purchase> purchases) {
            mResult = result;
            mPurchases = purchases;
        }

        public int c() {
            return mResult.b();
        }

        public d_2 a() {
            return mResult;
        }

        public List<Purchase> b() {
            return mPurchases;
        }
    }
}
