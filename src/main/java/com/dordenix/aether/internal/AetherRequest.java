package com.dordenix.aether.internal;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A request to an Aether server with an optional JSON body, answered by an AetherResponse.
 */
public class AetherRequest extends Request<AetherResponse> {

    private final JSONObject mBody;
    private final Response.Listener<AetherResponse> mListener;
    private final Map<String, String> mHeaders = new HashMap<String, String>();

    public AetherRequest(int method, String url, JSONObject body,
                         Response.Listener<AetherResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mBody = body;
        mListener = listener;
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return mBody == null ? null : mBody.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A body that is not JSON is kept as none, so that asking the response for a JSON shape fails.
     */
    @Override
    protected Response<AetherResponse> parseNetworkResponse(NetworkResponse response) {
        Object body = null;
        try {
            body = new JSONTokener(new String(response.data, StandardCharsets.UTF_8)).nextValue();
        } catch (JSONException e) {
            // left as none
        }
        return Response.success(new AetherResponse(response.statusCode, response.headers, body), null);
    }

    @Override
    protected void deliverResponse(AetherResponse response) {
        mListener.onResponse(response);
    }
}
