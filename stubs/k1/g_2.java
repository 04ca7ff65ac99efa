/*
 * Stand-in for the billing library's product details listener.
 */
package k1;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface g_2 {
    void a(com.android.billingclient.api.d_2 billingResult, List<SkuDetails> skuDetailsList);
}
