/*
 * Stand-in for the billing library's acknowledge parameters: the purchase token.
 */
package k1;

public class a_2 {

    public final String mPurchaseToken;

    private a_2(String purchaseToken) {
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

        public a_2 a() {
            return new a_2(mPurchaseToken);
        }
    }
}
