/*
 * Stand-in for the billing library's acknowledge listener.
 */
package k1;

public interface b_2 {
    void a(com.android.billingclient.api.d_2 billingResult);
}
