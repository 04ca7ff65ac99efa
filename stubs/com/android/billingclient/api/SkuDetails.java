/*
 * Stand-in for the billing library's product details: its JSON and its "productId".
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String mJson;
    private final String mSku;

    public SkuDetails(String json) throws JSONException {
        mJson = json;
        mSku = new JSONObject(json).getString("productId");
    }

    public String getOriginalJson() {
        return mJson;
    }

    public String getSku() {
        return mSku;
    }
}
