/*
 * A Robolectric shadow that replaces DCStoreKit's native methods. Each callback is appended to a
 * static list as its name, a space and its arguments, and the native queries get fixed answers.
 * Tests read the list and set the flag, and they must reset both between runs.
 */
package com.zenberix.fungi.Kits;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the game's native side for DCStoreKit: records each callback and answers its questions.
 */
@Implements(DCStoreKit.class)
public class ShadowDCStoreKit {

    /**
     * The entries follow the format "name args". An empty argument still leaves the trailing
     * space, as in "restoreCompleted ".
     */
    public static final List<String> callbacks = new ArrayList<String>();
    /**
     * Applies to every product id. True leads to a consume and false to an acknowledge in the
     * tests.
     */
    public static boolean consumable = true;

    @Implementation
    protected static void nativeOnFetchSuccess(String skuDetailsJson) {
        callbacks.add("fetchSuccess " + skuDetailsJson);
    }

    @Implementation
    protected static void nativeOnFetchFailed(String errorDescription) {
        callbacks.add("fetchFailed " + errorDescription);
    }

    @Implementation
    protected static void nativeOnRestoreCompleted(String errorDescription) {
        callbacks.add("restoreCompleted " + errorDescription);
    }

    @Implementation
    protected static void nativeOnPurchaseUpdated(int transactionCode, String purchasesJson) {
        callbacks.add("purchaseUpdated " + transactionCode + " " + purchasesJson);
    }

    @Implementation
    protected static String nativePublicKey() {
        // This key does not appear in the stub AppsFlyer log, so no test checks it.
        return "test-public-key";
    }

    @Implementation
    protected static String nativeProductPrice(String productId) {
        // The same price is returned for any id. Together with USD below, it makes up the "price
        // 0.99 USD" that the test expects in the AppsFlyer log.
        return "0.99";
    }

    @Implementation
    protected static String nativeProductCurrency(String productId) {
        return "USD";
    }

    @Implementation
    protected static boolean nativeIsConsumable(String productId) {
        return consumable;
    }
}
