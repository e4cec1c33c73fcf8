// Stand-in for Google Play Billing Library 8.0.0 (com.android.billingclient:billing), which is not
// available here: only the members this app calls. See BillingClient for how it answers.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
