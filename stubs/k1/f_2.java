/*
 * Stand-in for the billing library's purchases-updated listener.
 */
package k1;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface f_2 {
    void a(com.android.billingclient.api.d_2 billingResult, List<Purchase> purchases);
}
