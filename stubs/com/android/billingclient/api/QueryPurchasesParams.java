// Stand-in for Google Play Billing Library 8.0.0 (com.android.billingclient:billing), which is not
// available here: only the members this app calls. See BillingClient for how it answers.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
