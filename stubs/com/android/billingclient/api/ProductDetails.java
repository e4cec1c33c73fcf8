// Stand-in for Google Play Billing Library 8.0.0 (com.android.billingclient:billing), which is not
// available here: only the members this app calls. See BillingClient for how it answers.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
