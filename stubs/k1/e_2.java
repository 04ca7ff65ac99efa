/*
 * Stand-in for the billing library's consume listener.
 */
package k1;

public interface e_2 {
    void a(com.android.billingclient.api.d_2 billingResult, String purchaseToken);
}
