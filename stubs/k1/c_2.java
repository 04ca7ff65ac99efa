/*
 * Stand-in for the billing library's connection state listener: b() on disconnect, a() when setup finishes.
 */
package k1;

public interface c_2 {
    void b();

    void a(com.android.billingclient.api.d_2 billingResult);
}
