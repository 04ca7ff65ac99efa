/*
 * Runs the whole app once and prints a line per step instead of asserting. It starts the loopback
 * payment server and points the sign-in URL setting at it, then launches whatever activity the
 * manifest marks as launcher. After that it exercises analytics, payment, the platform kit and the
 * store kit in order. Each payment call waits on the Recorder before the next one is made, and the
 * server is stopped once the payment steps are done.
 */
package com.zenberix.fungi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dordenix.aether.AetherSDK;
import com.dordenix.aether.plugin.analytics.AnalyticsService;
import com.dordenix.aether.plugin.auth.GuestAuthService;
import com.dordenix.aether.plugin.pay.PaymentService;
import com.dordenix.aether.plugin.pay.PaymentTest;
import com.flurry.android.FlurryAgent;
import com.zenberix.fungi.Kits.DCPlatformKit;
import com.zenberix.fungi.Kits.DCStoreKit;
import com.zenberix.fungi.Kits.ShadowDCStoreKit;
import com.zenberix.fungi.server.PaymentServer;

import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, its host here: `mvn -q test -Dtest=AppStart`. It starts the
 * payment server stand-in on loopback, launches the manifest's launcher activity, and then plays
 * the native game: a call or two into each area, printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDCStoreKit.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Sends Android Log output to standard out, so the app's own logging is printed next to
        // the step lines.
        ShadowLog.stream = System.out;
        PaymentServer server = new PaymentServer(new JSONArray(PaymentTest.STORES), new JSONArray(PaymentTest.TRANSACTIONS));
        // Set before the activity launches, so the payment service starts with this server's URL.
        System.setProperty(GuestAuthService.PAYMENT_URL_SETTING, server.start());

        Context app = RuntimeEnvironment.getApplication();
        // Reads the launcher intent from the package manager, so the class is found by its
        // manifest entry and loaded by name rather than fixed here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("launched " + activity.getClass().getName() + " in " + app.getClass().getName());

        AnalyticsService analytics = (AnalyticsService) AetherSDK.getService(AnalyticsService.ID);
        analytics.startSession(Collections.singletonMap("flurry", "demo-key"));
        analytics.logEvent("level_start", Collections.singletonMap("level", "1"));
        // This class doesn't install ShadowFlurryAgent, so the session check and the events above
        // go to FlurryAgent's own code.
        System.out.println("analytics: Flurry session active " + FlurryAgent.isSessionActive());

        PaymentService payment = (PaymentService) AetherSDK.getService(PaymentService.ID);
        PaymentTest.Recorder recorder = new PaymentTest.Recorder();
        payment.registerListener(recorder);
        // The first callback after registering is expected to be the initialization.
        System.out.println("payment: " + recorder.next());
        payment.loadStoreData();
        System.out.println("payment: " + recorder.next());
        payment.loadTransactions(false);
        // The server's transaction list starts with t1 and t2 unconsumed, as the payment test
        // defines.
        System.out.println("payment: " + recorder.next());
        payment.consumeTransaction("t1");
        System.out.println("payment: " + recorder.next());
        // Stopped before the platform and store steps, which don't use the payment server.
        server.stop();

        System.out.println("platform: display name " + DCPlatformKit.getApplicationDisplayName()
                + ", version " + DCPlatformKit.getApplicationVersionString()
                + " (" + DCPlatformKit.getApplicationVersionCode() + ")"
                + ", connection " + DCPlatformKit.haveInternetConnection());
        DCPlatformKit.requestReview();

        DCStoreKit.setBillingClient();
        System.out.println("store: ready " + DCStoreKit.isBillingClientReady());
        // The product ids go in as one comma-separated string.
        DCStoreKit.fetch("gem_a, gem_b");
        DCStoreKit.purchase("gem_a");
        DCStoreKit.restore();
        DCStoreKit.close();
        // Prints what ShadowDCStoreKit collected and the billing state after close.
        System.out.println("store: native callbacks " + ShadowDCStoreKit.callbacks
                + ", ready after close " + DCStoreKit.isBillingClientReady());
    }
}
