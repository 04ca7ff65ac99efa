/*
 * Holds one storefront from the store list as typed fields, and keeps the source JSON so serialize
 * returns exactly what was parsed.
 */
package com.dordenix.aether.plugin.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates the data of a Virtual Storefront.
 */
public class VirtualStore {

    private JSONObject _orig;
    private String sid;
    private int rev;
    private String store;
    private JSONObject config;

    /**
     * sid, rev and store are required and throw JSONException when absent, which fails the whole
     * store load; config is optional and null when missing.
     */
    public VirtualStore(JSONObject data) throws JSONException {
        _orig = data;
        sid = data.getString("sid");
        rev = data.getInt("rev");
        store = data.getString("store");
        config = data.optJSONObject("config");
    }

    public JSONObject getConfig() {
        return config;
    }

    public int getRev() {
        return rev;
    }

    public String getSid() {
        return sid;
    }

    public String getStoreName() {
        return store;
    }

    /**
     * Returns the object passed to the constructor.
     */
    public JSONObject serialize() {
        return _orig;
    }
}
