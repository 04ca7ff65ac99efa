/*
 * Stand-in for the billing library's billing flow parameters: the product to buy.
 */
package com.android.billingclient.api;

public class c_2 {

    final SkuDetails mSkuDetails;

    private c_2(SkuDetails skuDetails) {
        mSkuDetails = skuDetails;
    }

    public static Builder e() {
        return new Builder();
    }

    public static class Builder {

        private SkuDetails mSkuDetails;

        public Builder b(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        public c_2 a() {
            return new c_2(mSkuDetails);
        }
    }
}
