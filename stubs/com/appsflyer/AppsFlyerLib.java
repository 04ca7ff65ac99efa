/*
 * Stand-in for the AppsFlyer attribution library: it sends nothing and logs each purchase
 * validation under the tag "AppsFlyer".
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature,
                                            String purchaseData, String price, String currency,
                                            Map<String, String> additionalParameters) {
        Log.i("AppsFlyer", "validateAndLogInAppPurchase " + purchaseData + " signature " + signature
                + " price " + price + " " + currency);
    }
}
