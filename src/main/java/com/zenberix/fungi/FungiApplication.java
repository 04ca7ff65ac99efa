package com.zenberix.fungi;

import android.app.Application;

import com.dordenix.aether.AetherSDK;
import com.dordenix.aether.plugin.analytics.AnalyticsServiceImpl;
import com.dordenix.aether.plugin.analytics.flurry.FlurryAnalyticsProvider;
import com.dordenix.aether.plugin.auth.GuestAuthService;
import com.dordenix.aether.plugin.pay.PaymentServiceImpl;

/**
 * The app's start: hands the Aether plugin classes to AetherSDK, which creates and joins them.
 */
public class FungiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AetherSDK.initialize(this, GuestAuthService.class, PaymentServiceImpl.class,
                AnalyticsServiceImpl.class, FlurryAnalyticsProvider.class);
    }
}
