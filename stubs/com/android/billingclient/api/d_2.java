/*
 * Stand-in for the billing library's result: b() its code (0 ok, 1 cancelled), a() its message.
 */
package com.android.billingclient.api;

public class d_2 {

    private final int mCode;
    private final String mMessage;

    public d_2(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int b() {
        return mCode;
    }

    public String a() {
        return mMessage;
    }
}
