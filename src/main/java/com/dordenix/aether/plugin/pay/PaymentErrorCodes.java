/*
 * Numeric codes for PaymentError's error field, with no 0x01, 0x05 or 0x06 defined.
 */
package com.dordenix.aether.plugin.pay;

public class PaymentErrorCodes {

    public static final long UNKNOWN = 0x00;
    public static final long INTERRUPTED = 0x07;
    public static final long NET_ERR = 0x02;
    public static final long AUTH_ERR = 0x03;
    public static final long INVALID_CONFIG = 0x04;

}
