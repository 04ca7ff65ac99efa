/*
 * Talks to the payment server through a Volley queue to load store catalogs, load the purchase
 * list and consume a purchase, and reports each outcome to the registered listeners. The first
 * created activity supplies the context and a main-thread handler, finds the auth service if none
 * was injected, and subscribes to auth events. Each authenticated token updates the payment base
 * URL from the token's service list. Every public request needs a logged-in account and a request
 * queue set through setRequestQueue. Without a login it retries once a second, counting down a
 * per-operation counter. Success and Volley errors both end in the same parse method, with errors
 * first turned into responses by standardErrorResponse, so listeners see one callback per sent
 * request.
 */
package com.dordenix.aether.plugin.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.dordenix.aether.AetherSDK;
import com.dordenix.aether.core.ActivityLifecycleListener;
import com.dordenix.aether.core.AetherPlugin;
import com.dordenix.aether.core.AetherPluginInitializer;
import com.dordenix.aether.core.AetherPluginType;
import com.dordenix.aether.core.ServiceNotFoundException;
import com.dordenix.aether.internal.AetherRequest;
import com.dordenix.aether.internal.AetherResponse;
import com.dordenix.aether.plugin.auth.AetherAccount;
import com.dordenix.aether.plugin.auth.AetherServiceInfo;
import com.dordenix.aether.plugin.auth.AuthService;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service class that manages store data and purchases.
 */

@AetherPlugin(id="payment", type=AetherPluginType.Service)
public class PaymentServiceImpl extends ActivityLifecycleListener implements PaymentService, AuthService.Listener {

    private static String LOG_TAG = "AetherSDK#Pay";
    /**
     * Set only by the first onActivityCreated, and its being non-null is the guard that makes
     * later activity creations skip setup.
     */
    private WeakReference<Context> mAppContext = null;
    /**
     * Replaced as a whole by each successful store load, and null until the first one.
     */
    private List<VirtualStore> mStores = null;
    /**
     * Cached purchases: replaced as a whole by parseTransactions and updated one entry at a time
     * by parseConsumeResult.
     */
    private List<VirtualStoreTxn> mTransactions = null;
    /**
     * A HashSet, so a listener registered twice is still notified only once per event.
     */
    private Set<Listener> mListeners = new HashSet<Listener>();
    /**
     * Injected by initialize or looked up in onActivityCreated; the public request methods use it
     * without a null check, so one of the two must have run first.
     */
    private AuthService mAuthService = null;
    /**
     * Must be supplied through setRequestQueue before any request method sends.
     */
    private RequestQueue mRequestQueue = null;
    /**
     * Payment base URL with one trailing slash removed; null until an authenticated token lists a
     * payment service. Whether it is null decides when listeners receive
     * didInitializePaymentService.
     */
    private String mPaymentURL = null;
    /**
     * Filled in the same loop as the payment URL, from the token's telemetry entry, and also
     * persisted to preferences.
     */
    private String mTelemetryURL = null;
    /**
     * Bound to the main looper, so delayed login retries run on the main thread; created in
     * onActivityCreated.
     */
    private Handler mHandler;
    /**
     * Each counter allows up to ten one-second retries of its operation while no account is logged
     * in, and both request callbacks set it back to 10.
     */
    private int _storeDataRetries = 10;
    private int _newtxnRetries = 10;
    private int _consumeRetries = 10;

    /**
     * Builds the status/code/refId/msg shape the parse methods read from server errors, so errors
     * made here go through the same path; a null refId or msg is left out. A failed put is only
     * printed, and the object built so far is returned.
     */
    private JSONObject createErrorPayload(int errorType, long code, String refId, String msg) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", errorType);
            ret.put("code", code);
            if (refId != null) {
                ret.put("refId", refId);
            }
            if (msg != null) {
                ret.put("msg", msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * On status 200 the reply is parsed as the updated transaction and merged into the cache
     * before listeners are told. Any other status builds a PaymentError from the body's fields,
     * with a default for each field that is missing.
     */
    private void parseConsumeResult(final String txid, AetherResponse response) {
        try {
            if (response.getStatusCode() == 200) {
                VirtualStoreTxn txn = new VirtualStoreTxn(response.getJSONObject());

                /* merge it into our transactions. */
                if (mTransactions == null) {
                    // Consuming before any list was loaded still leaves a one-item cache holding
                    // the reply.
                    mTransactions = new ArrayList<VirtualStoreTxn>();
                }

                // Matched by the txid that was requested, not the txid in the reply, and only the
                // first match is removed.
                int idx = -1;
                for (int i = 0; i < mTransactions.size(); i++) {
                    if (mTransactions.get(i).getTxid().equals(txid)) {
                        idx = i;
                        break;
                    }
                }

                if (idx != -1) {
                    mTransactions.remove(idx);
                }
                // The updated entry is appended, so the consumed transaction moves to the end of
                // the list.
                mTransactions.add(txn);

                for (Listener listener : mListeners) {
                    listener.didConsumeTransaction(PaymentServiceImpl.this, txn);
                }
            } else {
                JSONObject errorObj = response.getJSONObject();
                // Defaults used when the error body lacks a field: an empty refId, NET_ERR and a
                // generic message.
                String refId = "";
                long code = PaymentErrorCodes.NET_ERR;
                String msg = "A network error has occurred.";

                if (errorObj.has("refId")) {
                    refId = (String) errorObj.get("refId");
                }

                if (errorObj.has("code")) {
                    // getLong also accepts a numeric string, and a non-numeric value throws
                    // JSONException into the catch below.
                    code = errorObj.getLong("code");
                }

                if (errorObj.has("msg")) {
                    msg = (String) errorObj.get("msg");
                }

                for (Listener listener : mListeners) {
                    listener.didFailToConsumeTransaction(PaymentServiceImpl.this, txid,
                            new PaymentError(response.getStatusCode(), code, refId, msg));
                }
            }

        } catch (JSONException e) {
            // Covers bodies that do not parse, such as a 200 reply missing a required transaction
            // field, which is reported with status 0 and code 100001.
            Log.e(LOG_TAG, "consumeTransaction(): Error parsing response.", e);

            for (Listener listener : mListeners) {
                listener.didFailToConsumeTransaction(PaymentServiceImpl.this, txid,
                        new PaymentError(0, 100001L, "", e.getMessage()));
            }
        }
    }

    /**
     * On 200 the body must be a JSON array of store objects. mStores is swapped only after every
     * element parses, so one bad element leaves the previous stores in place and reports a
     * failure.
     */
    private void parseStoreData(AetherResponse response) {
        try {
            if (response.getStatusCode() == 200) {
                List<VirtualStore> stores = new ArrayList<VirtualStore>();
                JSONArray dataArr = response.getJSONArray();

                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject storeObj = dataArr.getJSONObject(i);
                    VirtualStore store = new VirtualStore(storeObj);
                    stores.add(store);
                }

                // Listeners receive the cached list object itself.
                mStores = stores;

                for (Listener listener : mListeners) {
                    listener.didLoadStoreData(PaymentServiceImpl.this, mStores);
                }
            } else {
                JSONObject errorObj = response.getJSONObject();
                String refId = "";
                long code = PaymentErrorCodes.NET_ERR;
                String msg = "A network error has occurred.";

                if (errorObj.has("refId")) {
                    refId = (String) errorObj.get("refId");
                }

                if (errorObj.has("code")) {
                    code = errorObj.getLong("code");
                }

                if (errorObj.has("msg")) {
                    msg = (String) errorObj.get("msg");
                }

                for (Listener listener : mListeners) {
                    listener.didFailToLoadStoreData(PaymentServiceImpl.this,
                            new PaymentError(response.getStatusCode(), code, refId, msg));
                }
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, "loadStoreData(): Error parsing response.", e);

            for (Listener listener : mListeners) {
                listener.didFailToLoadStoreData(PaymentServiceImpl.this,
                        new PaymentError(0, 100001L, "", e.getMessage()));
            }
        }
    }

    /**
     * Follows the same success and error pattern as parseStoreData, but for the purchase list.
     */
    private void parseTransactions(AetherResponse response) {
        try {
            if (response.getStatusCode() == 200) {
                List<VirtualStoreTxn> transactions = new ArrayList<VirtualStoreTxn>();
                JSONArray dataArr = response.getJSONArray();

                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject txnObj = dataArr.getJSONObject(i);
                    transactions.add(new VirtualStoreTxn(txnObj));
                }

                // A full replacement: entries merged in by earlier consume calls are dropped
                // unless the server lists them again.
                mTransactions = transactions;

                for (Listener listener : mListeners)
                {
                    listener.didLoadTransactions(PaymentServiceImpl.this, transactions);
                }
            } else {
                JSONObject errorObj = response.getJSONObject();
                String refId = "";
                long code = PaymentErrorCodes.NET_ERR;
                String msg = "A network error has occurred.";

                if (errorObj.has("refId")) {
                    refId = (String) errorObj.get("refId");
                }

                if (errorObj.has("code")) {
                    code = errorObj.getLong("code");
                }

                if (errorObj.has("msg")) {
                    msg = (String) errorObj.get("msg");
                }

                for (Listener listener : mListeners) {
                    listener.didFailToLoadTransactions(PaymentServiceImpl.this,
                            new PaymentError(response.getStatusCode(), code, refId, msg));
                }
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, "loadNewTransactions(): Error parsing response.", e);

            for (Listener listener : mListeners) {
                listener.didFailToLoadTransactions(PaymentServiceImpl.this,
                        new PaymentError(0, 100001L, "", e.getMessage()));
            }
        }
    }

    /**
     * Turns a Volley failure into an AetherResponse so the parse methods treat it like a reply. A
     * 404 with body {"code":5} keeps status 404 and that object. A 500 with a non-JSON body keeps
     * 500 and gets a local code 100001 payload. A failure with no response at all gets status 0.
     */
    private AetherResponse standardErrorResponse(VolleyError error) {
        if (error != null && error.networkResponse != null) {
            try {
                // Body bytes are decoded as UTF-8 whatever charset the response declares.
                JSONObject jsonResponse = new JSONObject(new String(error.networkResponse.data, Charset.forName("UTF-8")));
                return new AetherResponse(error.networkResponse.statusCode, error.networkResponse.headers, jsonResponse);
            } catch (JSONException e) {
                JSONObject errorObj = createErrorPayload(error.networkResponse.statusCode, 100001L,
                        "", "Could not parse error response from server.");
                return new AetherResponse(error.networkResponse.statusCode, error.networkResponse.headers, errorObj);
            }
        } else {
            /* We haven't gotten a response. That suggests network error. */
            JSONObject errorObj = createErrorPayload(0, 1000003L,
                    "", "Network Error.");
            // With no response there are no headers, so an empty map is passed.
            return new AetherResponse(0, Collections.<String,String>emptyMap(), errorObj);
        }
    }

    // +---------------- Public API ----------------+

    /**
     * {@inheritDoc}
     */
    @Override
    public void consumeTransaction(final String txid) {
        // The account is read on every call, and a retry calls this method again, so a login that
        // completes during the retry window is picked up on the next attempt.
        final AetherAccount account = mAuthService.getAccount();
        if (account != null && account.isLoggedIn()) {
            JSONObject requestParams = new JSONObject();
            try {
                requestParams.put("txid", txid);
            } catch (JSONException e) {
                /* do nothing. */
            }
            // POST with the txid in the body; both callbacks reset the counter and go to
            // parseConsumeResult.
            AetherRequest consumeRequest = new AetherRequest(Request.Method.POST, mPaymentURL+"/pay/purchases", requestParams,
                    new Response.Listener<AetherResponse>() {
                        @Override
                        public void onResponse(AetherResponse response) {
                            _consumeRetries = 10;
                            parseConsumeResult(txid, response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AetherResponse response = standardErrorResponse(error);
                    _consumeRetries = 10;
                    parseConsumeResult(txid, response);
                }
            });
            // The bearer token is taken from the account at send time.
            consumeRequest.addHeader("Authorization", "Bearer "+account.getToken().getJWT());
            mRequestQueue.add(consumeRequest);
        } else {
            // Not logged in: retry after 1000 ms while the counter lasts, so with 10 retries a
            // caller waits about ten seconds before getting AUTH_ERR. The counter is shared, so
            // several txids waiting at once draw from the same ten retries.
            if (_consumeRetries > 0) {
                _consumeRetries--;
                Log.w(LOG_TAG, "consumeTransaction(): Not logged in. Rescheduling");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        consumeTransaction(txid);
                    }
                }, 1000);
            } else {
                for (Listener listener : mListeners) {
                    listener.didFailToConsumeTransaction(PaymentServiceImpl.this, txid,
                            new PaymentError(0, PaymentErrorCodes.AUTH_ERR, "",
                                    "consumeTransaction(): Not logged in."));
                }
                
            }
        }
    }

    /**
     * Marked as the plugin initializer; when it runs before the first activity, onActivityCreated
     * skips its own getService lookup.
     */
    @AetherPluginInitializer
    public void initialize(AuthService authService) {
        mAuthService = authService;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadStoreData() {
        // GET of the store list, with results delivered through parseStoreData; the not-logged-in
        // handling matches consumeTransaction.
        AetherAccount account = mAuthService.getAccount();
        if (account != null && account.isLoggedIn()) {
            AetherRequest storeRequest = new AetherRequest(Request.Method.GET, mPaymentURL+"/pay/stores", null,
                    new Response.Listener<AetherResponse>() {
                        @Override
                        public void onResponse(AetherResponse response) {
                            _storeDataRetries = 10;
                            parseStoreData(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AetherResponse response = standardErrorResponse(error);
                    _storeDataRetries = 10;
                    parseStoreData(response);
                }
            });
            storeRequest.addHeader("Authorization", "Bearer "+account.getToken().getJWT());
            mRequestQueue.add(storeRequest);
        } else {
            if (_storeDataRetries > 0) {
                _storeDataRetries--;
                Log.w(LOG_TAG, "loadStoreData(): Not logged in. Rescheduling.");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadStoreData();
                    }
                }, 1000);
            } else {
                // This branch resets the counter before reporting, so a later call starts with ten
                // retries again, and the failure carries NET_ERR rather than AUTH_ERR.
                _storeDataRetries = 10;
                for (Listener listener : mListeners) {
                    listener.didFailToLoadStoreData(PaymentServiceImpl.this,
                            new PaymentError(0, PaymentErrorCodes.NET_ERR, "", "Not logged in."));
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadTransactions(final boolean history) {
        // GET of the purchase list, with results delivered through parseTransactions.
        AetherAccount account = mAuthService.getAccount();
        if (account != null && account.isLoggedIn()) {
            String txnURL = mPaymentURL+"/pay/purchases";
            // With history set, the query string history=true is appended; otherwise the bare
            // endpoint is requested.
            if (history) {
                txnURL += "?history=true";
            }
            AetherRequest transactionRequest = new AetherRequest(Request.Method.GET, txnURL , null,
                    new Response.Listener<AetherResponse>() {
                        @Override
                        public void onResponse(AetherResponse response) {
                            _newtxnRetries = 10;
                            parseTransactions(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AetherResponse response = standardErrorResponse(error);
                    _newtxnRetries = 10;
                    parseTransactions(response);
                }
            });
            transactionRequest.addHeader("Authorization", "Bearer "+account.getToken().getJWT());
            mRequestQueue.add(transactionRequest);
        } else {
            if (_newtxnRetries > 0) {
                _newtxnRetries--;
                Log.w(LOG_TAG, "loadNewTransactions(): Not logged in. Rescheduling.");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The captured history flag makes each retry repeat the same kind of
                        // request.
                        loadTransactions(history);
                    }
                }, 1000);
            } else {
                for (Listener listener : mListeners) {
                    listener.didFailToLoadTransactions(PaymentServiceImpl.this,
                            new PaymentError(0, PaymentErrorCodes.AUTH_ERR, "",
                                    "loadNewTransactions(): Not logged in."));
                }
            }
        }
    }

    /*
     * Required to override.
     */
    @Override
    public void registerPlugin(String dep, Class<?> depClass, Object instance) {

    }

    // +---------------- AuthService.Listener Interface ----------------+
    @Override
    public void onAuthenticated(AetherAccount account) {
        // Null and logged-out accounts are ignored, which leaves any URLs from an earlier login in
        // place.
        if (account == null || (account != null && !account.isLoggedIn())) {
            return;
        }

        // Taken before the loop, so listeners get didInitializePaymentService only when the URL
        // goes from unset to set, not on later renewals.
        Boolean unconfigured = mPaymentURL == null;
        for (AetherServiceInfo serviceInfo: account.getToken().getServices()) {
            if (serviceInfo.getName().equals("payment")) {
                mPaymentURL = serviceInfo.getUrl();
                // replaceAll with "/$" strips one trailing slash, so ".../api/" becomes ".../api"
                // and request paths like "/pay/stores" join without a double slash.
                mPaymentURL = mPaymentURL.replaceAll("/$", "");
                // Saved under "pay_url" in the "aether" preferences.
                mAppContext.get().getSharedPreferences("aether", Context.MODE_PRIVATE)
                        .edit().putString("pay_url", mPaymentURL).apply();
            }
            if (serviceInfo.getName().equals("telemetry")) {
                mTelemetryURL = serviceInfo.getUrl();
                mTelemetryURL = mTelemetryURL.replaceAll("/$", "");
                // Uses the context from onActivityCreated, which assigns it before its own
                // onAuthenticated call and before registering as an auth listener.
                mAppContext.get().getSharedPreferences("aether", Context.MODE_PRIVATE)
                        .edit().putString("telemetry_url", mTelemetryURL).apply();
            }
        }

        if (unconfigured && mPaymentURL != null)
        {
            for (Listener listener: mListeners) {
                listener.didInitializePaymentService(PaymentServiceImpl.this);
            }
        }
    }

    @Override
    public void onAuthenticationFailed(int eType, long code, String refId, String errorMessage) {
        /* Ignored. */
    }

    @Override
    public void onAuthenticationRenewed(AetherAccount account) {
        // Renewal repeats the URL refresh, and because the payment URL is already set, listeners
        // are not notified again.
        onAuthenticated(account);
    }

    @Override
    public void onLinkIdentity() {
        /* Ignored. */
    }

    @Override
    public void onLinkIdentityFailed(int eType, long code, String refId, String message) {
        /* Ignored. */
    }

    // +---------------- ActivityLifecycleListener Interface ----------------+
    @Override
    public Application.ActivityLifecycleCallbacks getActivityListener() {
        // Supplies this object itself as the activity lifecycle callbacks.
        return this;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only the first created activity runs the setup below.
        if (mAppContext != null) {
            return;
        }

        // The activity is held weakly, so the stored context can be cleared once that activity is
        // garbage-collected.
        mAppContext = new WeakReference<Context>(activity);
        mHandler = new Handler(Looper.getMainLooper());
        if (mAuthService == null) {
            try {
                // Fallback when initialize did not run; if the lookup fails, mAuthService stays
                // null.
                mAuthService = (AuthService) AetherSDK.getService("auth");
            } catch (ServiceNotFoundException e) {
                Log.e(LOG_TAG, "Aether Auth Service Dependency not found.");
            }
        }

        if (mAuthService != null) {
            // Any existing session is applied first, then later login and renewal events arrive
            // through the registered listener.
            onAuthenticated(mAuthService.getAccount());
            mAuthService.registerListener(this);
        }
    }

    /**
     * These lifecycle overrides only delegate to the base class.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerListener(Listener listener) {
        // A listener added after the payment URL is known is told at once, so it does not miss the
        // initialization event; adding a listener again repeats that call.
        mListeners.add(listener);
        if (mPaymentURL != null) {
            listener.didInitializePaymentService(PaymentServiceImpl.this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRequestQueue(RequestQueue queue) {
        // The single queue used by all three request methods, none of which creates one.
        mRequestQueue = queue;
    }

}
