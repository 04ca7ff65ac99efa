/*
 * Wraps the Google Play Billing client for native game code: one static BillingClient serves
 * fetching product details, launching purchases, and querying owned purchases to restore or
 * recover them. Three static fields are shared: the client, the details from the last successful
 * fetch, and the product ID of the last launched purchase. setBillingClient must run first, since
 * fetch, purchase, restore and queryPurchasesAsync return at once without a client, and purchase
 * also needs a prior fetch. Work goes through connect, which runs it once the client is ready, and
 * results return through the native callbacks, with process validating and then consuming or
 * acknowledging each purchase before reporting it.
 */
package com.zenberix.fungi.Kits;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCStoreKit {
    /**
     * Null until setBillingClient runs; every other method tests it for null before use.
     */
    private static BillingClient sBillingClient;
    /**
     * Replaced wholesale by each successful fetch with a non-null list, so purchase only finds
     * products from the latest fetch; a failed fetch or a null list keeps the old one.
     */
    private static List<SkuDetails> sSkuDetailsList;
    /**
     * Set when purchase launches a flow and never cleared; the purchases-updated listener
     * re-queries this product after an already-owned or disconnected result.
     */
    private static String sPurchasingProductID;

    /**
     * Starts up BillingClient setup process.
     */
    public static void connect(final Runnable onConnected) {
        // Without a client onConnected is dropped with no callback.
        if (sBillingClient == null) {
            return;
        }

        // When isReady() is true, onConnected runs at once on the caller's thread; otherwise it
        // runs later from the setup callback.
        if (sBillingClient.isReady() && onConnected != null) {
            onConnected.run();
            return;
        }

        // Reached when the client is not ready, or is ready but onConnected is null; onConnected
        // then runs only if setup returns 0 (OK) and is dropped on any other code.
        sBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect when the service disconnects.
                connect(null);
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == 0 && onConnected != null) {
                    onConnected.run();
                }
            }
        });
    }

    /**
     * In order to make purchases, you need the {@link SkuDetails} for the
     * item. This is an asynchronous call that will receive a result
     * in the details listener.
     */
    public static void fetch(final String productIds) {
        if (sBillingClient == null) {
            return;
        }

        connect(new Runnable() {

            @Override
            public void run() {
                // The regex also strips spaces around each comma, so "a , b" gives ["a", "b"];
                // spaces at the very start or end of the whole string are kept.
                List<String> skuList = Arrays.asList(productIds.split("\\s*,\\s*"));
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType("inapp")
                    .build();

                sBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == 0) {
                            if (skuDetailsList == null) {
                                // A success with no list reports an empty JSON array and leaves
                                // the stored details as they were.
                                nativeOnFetchSuccess("[]");
                                return;
                            }

                            // Keep the details so purchase() can look them up
                            sSkuDetailsList = new ArrayList<SkuDetails>(skuDetailsList);
                            // Each entry is the SKU's original Play JSON; one that fails to parse
                            // is skipped, so the array can hold fewer items than were returned.
                            JSONArray jsonArr = new JSONArray();
                            for (SkuDetails skuDetails : skuDetailsList) {
                                try {
                                    JSONObject jsonSkuDetails = new JSONObject(skuDetails.getOriginalJson());
                                    jsonArr.put(jsonSkuDetails);
                                } catch (JSONException e) {
                                }
                            }

                            nativeOnFetchSuccess(jsonArr.toString());
                        } else {
                            // Any non-zero code reports only the debug message.
                            nativeOnFetchFailed(billingResult.getDebugMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * responseCode is the code reported for purchases already acknowledged, and for new ones the
     * gate to finishing them, after which the consume or acknowledge call's own code is reported
     * instead.
     */
    private static void process(Purchase purchase, final int responseCode) {
        if (sBillingClient == null) {
            return;
        }

        // Only handle purchases in the purchased state
        if (purchase.getPurchaseState() != 1) {
            // Nothing is reported for these, so native code gets no callback for a pending
            // purchase.
            return;
        }

        if (purchase.isAcknowledged()) {
            /*
             * Already acknowledged; just report it.
             */
            nativeOnPurchaseUpdated(responseCode, purchase.getOriginalJson());
        } else {
            // queryPurchasesAsync passes its requestId here, so only requestId 0 leads to
            // validation and consuming or acknowledging; 7 or 8964 only report.
            if (responseCode != 0) {
                nativeOnPurchaseUpdated(responseCode, purchase.getOriginalJson());
                return;
            }

            // AppsFlyer gets the signature, original JSON, and native price and currency for this
            // SKU before the purchase is finished; the final null is the extra-parameters map.
            AppsFlyerLib.getInstance().validateAndLogInAppPurchase(Cocos2dxHelper.getActivity(), nativePublicKey(), purchase.getSignature(), purchase.getOriginalJson(), nativeProductPrice(purchase.getSku()), nativeProductCurrency(purchase.getSku()), null);
            // Consumable products are consumed so they can be bought again, others only
            // acknowledged; either callback reports the original JSON with that call's response
            // code.
            if (nativeIsConsumable(purchase.getSku()) == true) {
                ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                sBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        nativeOnPurchaseUpdated(billingResult.getResponseCode(), purchase.getOriginalJson());
                    }
                });
            } else {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                sBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        nativeOnPurchaseUpdated(billingResult.getResponseCode(), purchase.getOriginalJson());
                    }
                });
            }
        }
    }

    /**
     * Request purchase.
     */
    public static void purchase(final String productId) {
        if (sBillingClient == null) {
            return;
        }

        // Without fetched details there is no SkuDetails to build the flow from, so the request is
        // dropped with no callback.
        if (sSkuDetailsList == null) {
            return;
        }

        connect(new Runnable() {
            @Override
            public void run() {
                // A productId missing from the last fetch matches nothing, and the call ends
                // without launching a flow or reporting.
                for (SkuDetails skuDetails : sSkuDetailsList) {
                    if (skuDetails.getSku().equals(productId)) {
                        sPurchasingProductID = productId;
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();

                        sBillingClient.launchBillingFlow(Cocos2dxHelper.getActivity(), billingFlowParams);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Queries the owned in-app purchases and processes those matching productId
     * (all of them when productId is null).
     */
    public static void queryPurchasesAsync(final int requestId, final String productId) {
        if (sBillingClient == null) {
            return;
        }

        // Despite the method's name, queryPurchases returns at once from the Play Store's cached
        // owned purchases, and this method does not connect first.
        Purchase.PurchasesResult purchaseResult = sBillingClient.queryPurchases("inapp");
        boolean succeed = purchaseResult.getResponseCode() == 0;

        // 8964 marks a restore request
        if (requestId == 8964) {
            /*
             * Report the restore result to native code.
             */
            nativeOnRestoreCompleted(succeed ? "" : purchaseResult.getBillingResult().getDebugMessage());
        }

        // The restore report goes out before any purchase is processed, so nativeOnPurchaseUpdated
        // calls can follow it, each carrying requestId as its code unless requestId is 0.
        if (succeed == true) {
            List<Purchase> purchases = purchaseResult.getPurchasesList();
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    // Purchases are matched on getSku() against productId; a null productId
                    // processes every owned purchase.
                    if (productId != null && !purchase.getSku().equals(productId)) {
                        continue;
                    }
                    process(purchase, requestId);
                }
            }
        }
    }

    /**
     * Restore purchases.
     */
    public static void restore() {
        if (sBillingClient == null) {
            return;
        }

        connect(new Runnable() {
            @Override
            public void run() {
                // A null product filter makes every owned in-app purchase get processed and
                // reported.
                queryPurchasesAsync(8964, null);
            }
        });
    }

    /**
     * Creates the BillingClient with a purchases-updated listener and starts
     * connecting it.
     */
    public static void setBillingClient() {
        // Each call builds a new client and stores it in the shared field.
        sBillingClient = BillingClient.newBuilder(Cocos2dxHelper.getActivity())
            .setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == 7) {
                        // Item already owned: query and process the pending product.
                        queryPurchasesAsync(7, sPurchasingProductID);
                    } else if (responseCode == -1) {
                        // Service disconnected: reconnect, then query the purchases.
                        connect(new Runnable() {
                            @Override
                            public void run() {
                                // requestId 0 lets process validate and then consume or
                                // acknowledge the found purchase instead of only reporting it.
                                queryPurchasesAsync(0, sPurchasingProductID);
                            }
                        });
                    } else if (purchases != null) {
                        // Any other code, including 0, goes to process with each purchase, and
                        // process only finishes purchases when it is 0.
                        for (Purchase purchase : purchases) {
                            process(purchase, responseCode);
                        }
                    } else {
                        // A result with no purchase list still gives native code one callback,
                        // with the code and an empty JSON object.
                        nativeOnPurchaseUpdated(responseCode, "{}");
                    }
                }
            }).enablePendingPurchases().build();
        // Starts connecting at once with no follow-up action.
        connect(null);
    }

    public static void close() {
        if (sBillingClient != null) {
            // The client reference stays set after this, so isBillingClientReady() still depends
            // on isReady().
            sBillingClient.endConnection();
        }
    }

    public static boolean isBillingClientReady() {
        return sBillingClient != null && sBillingClient.isReady();
    }

    /**
     * Callbacks into native code: fetch reports through the first two, restore through
     * nativeOnRestoreCompleted, and process and the purchases listener through
     * nativeOnPurchaseUpdated.
     */
    protected static native void nativeOnFetchSuccess(String skuDetailsJson);
    protected static native void nativeOnFetchFailed(String errorDescription);
    protected static native void nativeOnRestoreCompleted(String errorDescription);
    protected static native void nativeOnPurchaseUpdated(int transactionCode, String purchasesJson);
    /**
     * Lookups into native code used by process: the key, price and currency passed to AppsFlyer,
     * and whether a SKU is consumed or acknowledged.
     */
    protected static native String nativePublicKey();
    protected static native String nativeProductPrice(String productId);
    protected static native String nativeProductCurrency(String productId);
    protected static native boolean nativeIsConsumable(String productId);
}
