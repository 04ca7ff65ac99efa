/*
 * Parses one purchase object into typed fields and keeps the source JSON for serialize. The
 * constructor throws when a required field is absent, and the payment service's parse methods
 * report that as a failed load or consume.
 */
package com.dordenix.aether.plugin.pay;

import java.sql.Timestamp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains information about a transaction on a VirtualStore.
 */
public class VirtualStoreTxn {

    private JSONObject _orig;
    private String storeType;
    private String txid;
    private String productId;
    private Timestamp ts;
    private String receipt;
    private String sig;
    private String status;
    private Boolean consumed;
    private Timestamp cts; /* consumedTimestamp */
    private JSONObject itemInfo;

    public VirtualStoreTxn(JSONObject txnData) throws JSONException {
        _orig = txnData;
        storeType = txnData.getString("store");
        txid = txnData.getString("txid");
        productId = txnData.getString("productId");
        // Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form; any other form throws
        // IllegalArgumentException, not JSONException.
        ts = Timestamp.valueOf(txnData.getString("ts"));
        receipt = txnData.getString("receipt");
        // optString returns an empty string when the key is absent, so the signature is never
        // null.
        sig = txnData.optString("sig");
        status = txnData.getString("status");
        // getBoolean also accepts the strings "true" and "false", ignoring case.
        consumed = txnData.getBoolean("consumed");
        // A missing or empty cts leaves the consumed timestamp null, and any other value must be
        // in Timestamp.valueOf form.
        String timestamp = txnData.optString("cts");
        if (timestamp.equals("")) {
            cts = null;
        } else {
            cts = Timestamp.valueOf(timestamp);
        }
        // Optional, and null when absent or not an object.
        itemInfo = txnData.optJSONObject("itemInfo");
    }

    public Boolean getConsumed() {
        return consumed;
    }

    public Timestamp getConsumedTimestamp() {
        return cts;
    }

    public JSONObject getItemInfo() {
        return itemInfo;
    }

    public String getProductId() {
        return productId;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return sig;
    }

    public String getStatus() {
        return status;
    }

    public String getStoreType() {
        return storeType;
    }

    public Timestamp getTimestamp() {
        return ts;
    }

    public String getTxid() {
        return txid;
    }

    /**
     * Returns the object passed to the constructor.
     */
    public JSONObject serialize() {
        return _orig;
    }
}
