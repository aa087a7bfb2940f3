/*
 * Package-private two-outcome callback that BillingManager uses to chain its connection and
 * product-detail steps.
 */
package ixnevel.rezepte.billing;

interface SetupCallback {

    void onSuccess();

    void onFailure();

}
