/*
 * BillingManager calls onSuccess once the remove-ads billing screen launches, and onFailure
 * otherwise.
 */
package ixnevel.rezepte.billing;

public interface PurchaseCallback {

    void onSuccess();

    void onFailure();

}
