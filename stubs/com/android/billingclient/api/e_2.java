/*
 * Stand-in for the billing library's product query parameters: the ids and the product type.
 */
package com.android.billingclient.api;

import java.util.List;

public class e_2 {

    final List<String> mSkus;
    final String mType;

    private e_2(List<String> skus, String type) {
        mSkus = skus;
        mType = type;
    }

    public static Builder c() {
        return new Builder();
    }

    public static class Builder {

        private List<String> mSkus;
        private String mType;

        public Builder b(List<String> skus) {
            mSkus = skus;
            return this;
        }

        public Builder c(String type) {
            mType = type;
            return this;
        }

        public e_2 a() {
            return new e_2(mSkus, mType);
        }
    }
}
