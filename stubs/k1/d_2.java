/*
 * Stand-in for the billing library's consume parameters: the purchase token.
 */
package k1;

public class d_2 {

    public final String mPurchaseToken;

    private d_2(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {

        private String mPurchaseToken;

        public Builder b(String purchaseToken) {
            mPurchaseToken = purchaseToken;
            return this;
        }

        public d_2 a() {
            return new d_2(mPurchaseToken);
        }
    }
}
