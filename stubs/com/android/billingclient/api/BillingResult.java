/*
 * Stand-in for the billing library's result: its code (0 ok, 1 cancelled) and message.
 */
package com.android.billingclient.api;

public class BillingResult {

    private final int mCode;
    private final String mMessage;

    public BillingResult(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getResponseCode() {
        return mCode;
    }

    public String getDebugMessage() {
        return mMessage;
    }
}
