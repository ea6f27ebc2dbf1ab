// Stand-in for com.anjlab.android.iab.v3.BillingProcessor of anjlab android-inapp-billing-v3 1.x (not served here).
// The real class binds the Play Store's in-app billing service. There is no Play Store here, so this stand-in never
// connects: it never reports onBillingInitialized, nothing is owned, and purchase() reports a billing error to the
// handler. Only a test's own call (markOwnedForTest) may mark a product owned.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingProcessor {

    /** The library's handler interface, implemented by the app. */
    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    // Play billing response code "billing unavailable" (Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE)
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    // request code of the library's purchase flow
    private static final int PURCHASE_FLOW_REQUEST_CODE = 32459;

    private static final Set<String> ownedProducts = new LinkedHashSet<>();

    private final IBillingHandler eventHandler;

    // the key would check the store's signatures; with no store there is nothing to check
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.eventHandler = handler;
    }

    /** For tests only: marks a product as owned, as if bought on the Play Store. */
    public static void markOwnedForTest(String productId) {
        synchronized (ownedProducts) {
            ownedProducts.add(productId);
        }
    }

    /** For tests only: forgets every product marked owned. */
    public static void clearOwnedForTest() {
        synchronized (ownedProducts) {
            ownedProducts.clear();
        }
    }

    public boolean isPurchased(String productId) {
        synchronized (ownedProducts) {
            return ownedProducts.contains(productId);
        }
    }

    public List<String> listOwnedProducts() {
        synchronized (ownedProducts) {
            return new ArrayList<>(ownedProducts);
        }
    }

    /** No billing service is connected, so nothing can be loaded from Google. */
    public boolean loadOwnedPurchasesFromGoogle() {
        return false;
    }

    /** No purchase flow can be opened: the error goes to the handler. */
    public boolean purchase(Activity activity, String productId) {
        if (eventHandler != null) {
            eventHandler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
        }
        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_FLOW_REQUEST_CODE || data == null) {
            return false;
        }
        // no purchase flow was ever started by this stand-in, so no purchase can come back
        if (eventHandler != null) {
            eventHandler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
        }
        return true;
    }
}
