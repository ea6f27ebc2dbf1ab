/*
 * Receives purchase results; the flag is true only for a fresh purchase.
 */
package app.billing;

public interface PurchaseCallback {

    void onResult(Boolean first);
}
