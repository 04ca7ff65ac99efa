/*
 * Robolectric tests of DCStoreKit against the billing, AppsFlyer and engine stubs, with
 * ShadowDCStoreKit in place of the game's native side. setUp resets the shadow's static state and
 * creates the engine activity before the billing client is made. The first test drives fetch,
 * purchase, restore and close through the stub client, which never pays, and checks the callbacks
 * the native side receives. The second test reaches the client's purchases listener by reflection
 * and feeds it purchases. It checks that only paid, unacknowledged purchases with code 0 are
 * validated through AppsFlyer and then consumed or acknowledged according to the shadow's
 * consumable flag.
 */
package com.zenberix.fungi.Kits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDCStoreKit.class)
public class DCStoreKitTest {

    @Before
    public void setUp() {
        // The shadow's list and flag are static and outlive each test, so they are reset here;
        // otherwise the second test's expected callback list would also hold the first test's
        // entries.
        ShadowDCStoreKit.callbacks.clear();
        ShadowDCStoreKit.consumable = true;
        // Running the activity's onCreate sets the stub engine's static context and activity, so
        // they exist when setBillingClient runs.
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        DCStoreKit.setBillingClient();
    }

    @Test
    public void unpaidStoreFlowReportsToNative() throws Exception {
        assertTrue(DCStoreKit.isBillingClientReady());

        // The id list contains a space after the comma, and exactly two products with ids gem_a
        // and gem_b are expected, so the ids must come out trimmed.
        DCStoreKit.fetch("gem_a, gem_b");
        // The fetch callback is taken off here so that the later list comparison covers only the
        // purchase and restore callbacks.
        String fetched = ShadowDCStoreKit.callbacks.remove(0);
        assertTrue(fetched, fetched.startsWith("fetchSuccess "));
        JSONArray products = new JSONArray(fetched.substring("fetchSuccess ".length()));
        assertEquals(2, products.length());
        assertEquals("gem_a", products.getJSONObject(0).getString("productId"));
        assertEquals("gem_b", products.getJSONObject(1).getString("productId"));

        DCStoreKit.purchase("gem_a");
        DCStoreKit.purchase("never_fetched");
        DCStoreKit.restore();
        // gem_a reaches the stub's cancelled flow (code 1, null purchases), which is reported as
        // "{}". never_fetched produces no callback at all. restore sees the stub's empty owned
        // list and reports an empty error description, which leaves the trailing space.
        assertEquals(Arrays.asList("purchaseUpdated 1 {}", "restoreCompleted "), ShadowDCStoreKit.callbacks);

        DCStoreKit.close();
        assertFalse(DCStoreKit.isBillingClientReady());
    }

    /** A paid purchase can only come from a test: it is handed to the client's purchases listener. */
    @Test
    public void paidPurchaseIsValidatedThenConsumedOrAcknowledged() throws Exception {
        // This depends on the private field names sBillingClient and, in the stub client,
        // mPurchasesListener; renaming either makes the test fail with NoSuchFieldException.
        Field clientField = DCStoreKit.class.getDeclaredField("sBillingClient");
        clientField.setAccessible(true);
        Object client = clientField.get(null);
        Field listenerField = client.getClass().getDeclaredField("mPurchasesListener");
        listenerField.setAccessible(true);
        PurchasesUpdatedListener purchases = (PurchasesUpdatedListener) listenerField.get(client);

        String paid = "{\"productId\":\"gem_a\",\"purchaseToken\":\"tok\",\"purchaseState\":1}";
        String acknowledged = "{\"productId\":\"gem_b\",\"purchaseToken\":\"tok2\",\"purchaseState\":1,\"acknowledged\":true}";
        String pending = "{\"productId\":\"gem_c\",\"purchaseToken\":\"tok3\",\"purchaseState\":2}";

        purchases.onPurchasesUpdated(new BillingResult(0, ""), Collections.singletonList(new Purchase(paid, "sig")));
        // The same paid purchase is sent twice: with the flag true it is consumed, and after this
        // line it is acknowledged, so the BillingClient log holds "consumed tok" and then
        // "acknowledged tok" in that order.
        ShadowDCStoreKit.consumable = false;
        purchases.onPurchasesUpdated(new BillingResult(0, ""), Collections.singletonList(new Purchase(paid, "sig")));
        assertEquals(2, ShadowLog.getLogsForTag("AppsFlyer").size());
        // The price 0.99 and currency USD come from the shadow's fixed answers, and the signature
        // "sig" is passed through from the Purchase.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").get(0).msg.contains("signature sig price 0.99 USD"));
        assertEquals("consumed tok", ShadowLog.getLogsForTag("BillingClient").get(0).msg);
        assertEquals("acknowledged tok", ShadowLog.getLogsForTag("BillingClient").get(1).msg);

        // Already acknowledged or a non-zero code: reported as they are, with no validation.
        purchases.onPurchasesUpdated(new BillingResult(0, ""), Collections.singletonList(new Purchase(acknowledged, "sig")));
        purchases.onPurchasesUpdated(new BillingResult(4, ""), Collections.singletonList(new Purchase(paid, "sig")));
        // A pending purchase (state 2) is expected to get neither validation nor a callback: the
        // expected list below has no entry for gem_c.
        purchases.onPurchasesUpdated(new BillingResult(0, ""), Collections.singletonList(new Purchase(pending, "sig")));
        // The count is still 2, which shows that none of the three purchases above was validated.
        assertEquals(2, ShadowLog.getLogsForTag("AppsFlyer").size());
        assertEquals(Arrays.asList("purchaseUpdated 0 " + paid, "purchaseUpdated 0 " + paid,
                "purchaseUpdated 0 " + acknowledged, "purchaseUpdated 4 " + paid), ShadowDCStoreKit.callbacks);
    }
}
