package com.dordenix.aether.internal;

import b.a.d.NetworkResponse;
import b.a.d.Request;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A request to an Aether server with an optional JSON body, answered by an AetherResponse.
 * method 0 is GET and 1 is POST.
 */
public class AetherRequest extends Request<AetherResponse> {

    private final JSONObject mBody;
    private final SuccessListener<AetherResponse> mListener;
    private final Map<String, String> mHeaders = new HashMap<String, String>();

    public AetherRequest(int method, String url, JSONObject body,
                         SuccessListener<AetherResponse> listener, ErrorListener errorListener) {
        super(method, url, errorListener);
        mBody = body;
        mListener = listener;
        if (body != null) {
            mHeaders.put("Content-Type", "application/json; charset=utf-8");
        }
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    public byte[] getBody() {
        return mBody == null ? null : mBody.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A body that is not JSON is kept as none, so that asking the response for a JSON shape fails.
     */
    @Override
    protected AetherResponse parseNetworkResponse(NetworkResponse response) {
        Object body = null;
        try {
            body = new JSONTokener(new String(response.data, StandardCharsets.UTF_8)).nextValue();
        } catch (JSONException e) {
            // left as none
        }
        return new AetherResponse(response.statusCode, response.headers, body);
    }

    @Override
    protected void deliverResponse(AetherResponse response) {
        mListener.onResponse(response);
    }
}
