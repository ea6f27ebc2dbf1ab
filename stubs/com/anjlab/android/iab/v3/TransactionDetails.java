// Stand-in for com.anjlab.android.iab.v3.TransactionDetails of anjlab android-inapp-billing-v3 1.x (not served here).
// The app only receives it in onProductPurchased and never reads it; this stand-in carries the product id.
package com.anjlab.android.iab.v3;

public class TransactionDetails {

    public final String productId;

    public TransactionDetails(String productId) {
        this.productId = productId;
    }
}
