/*
 * Receives the product ID of a purchase that BillingManager confirmed or found already owned.
 */
package ixnevel.rezepte.billing;

public interface PurchaseListener {

    void onPurchased(String sku);

}
