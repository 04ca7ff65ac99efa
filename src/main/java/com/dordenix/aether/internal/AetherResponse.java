package com.dordenix.aether.internal;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The status and JSON body of an Aether server's answer. The body is an object or an array;
 * asking for the shape it doesn't have throws JSONException. The headers are not kept.
 */
public class AetherResponse {

    private final int mStatusCode;
    private final Object mBody;

    public AetherResponse(int statusCode, Map<String, String> headers, JSONObject body) {
        this(statusCode, headers, (Object) body);
    }

    AetherResponse(int statusCode, Map<String, String> headers, Object body) {
        mStatusCode = statusCode;
        mBody = body;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public JSONObject getJSONObject() throws JSONException {
        if (mBody instanceof JSONObject) {
            return (JSONObject) mBody;
        }
        throw new JSONException("Response body is not a JSON object");
    }

    public JSONArray getJSONArray() throws JSONException {
        if (mBody instanceof JSONArray) {
            return (JSONArray) mBody;
        }
        throw new JSONException("Response body is not a JSON array");
    }
}
