/*
 * Immutable payment failure record holding an HTTP-style status code, a numeric error code, an
 * optional reference id, a message and an optional cause, which is set only by the five-argument
 * constructor.
 */
package com.dordenix.aether.plugin.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentError {

    private int mStatusCode;
    private long mErrCode;
    private String mMsg;
    private String mRefId;
    private Throwable mCause;

    public PaymentError(int statusCode, long err, String refId, String msg){
        mStatusCode = statusCode;
        mErrCode = err;
        mRefId = refId;
        mMsg = msg;
    }

    public PaymentError(int statusCode, long err, String refId, String msg, Throwable cause){
        mStatusCode = statusCode;
        mErrCode = err;
        mRefId = refId;
        mMsg = msg;
        mCause = cause;
    }

    public Throwable getCause() {
        return mCause;
    }

    public long getErrCode() {
        return mErrCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getRefId() {
        return mRefId;
    }

    /**
     * Builds JSON with the keys status, error, refid (only when non-null) and msg. For example,
     * status 400, error 2, null refId and msg "x" yield the keys status, error and msg. Under
     * org.json a null msg omits that key as well.
     */
    @Override
    public String toString() {

        try {
            JSONObject ret = new JSONObject();

            ret.put("status", mStatusCode);
            ret.put("error", mErrCode);

            if(mRefId != null){
                ret.put("refid", mRefId);
            }

            ret.put("msg", mMsg);

            return ret.toString();
        }catch(JSONException e){
            e.printStackTrace();
        }

        // Reached only when building the JSON throws, and falls back to the default Object
        // representation.
        return super.toString();
    }
}
