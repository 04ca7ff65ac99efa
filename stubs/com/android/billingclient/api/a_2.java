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

public class a_2 {

    private final static String LOG_TAG = "BillingClient";

    private final k1.f_2 mPurchasesListener;
    private boolean mReady;

    private a_2(k1.f_2 purchasesListener) {
        mPurchasesListener = purchasesListener;
    }

    public static Builder f(Context context) {
        return new Builder();
    }

    public static class Builder {

        private k1.f_2 mPurchasesListener;

        public Builder c(k1.f_2 purchasesListener) {
            mPurchasesListener = purchasesListener;
            return this;
        }

        /** Pending purchases are accepted; the stand-in makes none. */
        public Builder b() {
            return this;
        }

        public a_2 a() {
            return new a_2(mPurchasesListener);
        }
    }

    /** Whether the client is connected. */
    public boolean d() {
        return mReady;
    }

    /** Connects, and tells the listener with code 0. */
    public void i(k1.c_2 stateListener) {
        mReady = true;
        stateListener.a(new d_2(0, ""));
    }

    /** Answers a product query with one SkuDetails per asked id. */
    public void h(e_2 params, k1.g_2 listener) {
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        try {
            for (String id : params.mSkus) {
                details.add(new SkuDetails(new JSONObject().put("productId", id).put("type", params.mType).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.a(new d_2(0, ""), details);
    }

    /** The player cancels every billing flow: code 1 and no purchases. */
    public void e(Activity activity, c_2 params) {
        Log.i(LOG_TAG, "billing flow for " + params.mSkuDetails.b() + " cancelled");
        mPurchasesListener.a(new d_2(1, "User canceled."), null);
    }

    /** The player owns no purchases. */
    public Purchase.a_2 g(String skuType) {
        return new Purchase.a_2(new d_2(0, ""), new ArrayList<Purchase>());
    }

    public void b(k1.d_2 params, k1.e_2 listener) {
        Log.i(LOG_TAG, "consumed " + params.mPurchaseToken);
        listener.a(new d_2(0, ""), params.mPurchaseToken);
    }

    public void a(k1.a_2 params, k1.b_2 listener) {
        Log.i(LOG_TAG, "acknowledged " + params.mPurchaseToken);
        listener.a(new d_2(0, ""));
    }

    /** Closes the connection. */
    public void c() {
        mReady = false;
    }
}
