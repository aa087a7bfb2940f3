/*
 * Runs the in-app purchase of the remove_ads product through the Play Billing library and reports
 * owned purchases to registered listeners. purchaseRemoveAds chains three asynchronous steps
 * through SetupCallback: connect the shared BillingClient, load and cache the product details,
 * then launch the billing screen. The PurchaseCallback only learns whether that screen was
 * launched. The purchase result arrives later in onPurchasesUpdated, which acknowledges new
 * purchases, turns ads off through AppUtils for a newly acknowledged remove_ads purchase, and
 * notifies every PurchaseListener. The client, the listeners and the cached details live in the
 * singleton and are shared by all calls.
 */
package ixnevel.rezepte.billing;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import grill.rezepte.bbq.R;

import java.util.ArrayList;
import java.util.List;

import ixnevel.rezepte.MainApplication;
import ixnevel.rezepte.util.AppUtils;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static BillingManager instance;

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /**
     * Built by connect. It is null before the first connect and after disconnect.
     */
    private BillingClient billingClient;

    /**
     * Notified in registration order by notifyListeners. No method removes entries, and a listener
     * added twice is notified twice.
     */
    private List<PurchaseListener> listeners = new ArrayList<>();

    /**
     * Product details from the last successful query. Null or empty means the next purchase
     * queries again.
     */
    private List<SkuDetails> skuDetails;

    /**
     * On a connection failure this reports onFailure; otherwise it continues to the product lookup
     * and launch.
     */
    public void purchaseRemoveAds(Activity activity, PurchaseCallback purchaseCallback) {
        connect(activity, new SetupCallback() {
            @Override
            public void onSuccess() {
                launchRemoveAdsFlow(activity, purchaseCallback);
            }

            @Override
            public void onFailure() {
                purchaseCallback.onFailure();
            }
        });
    }

    private void connect(Activity activity, SetupCallback setupCallback) {
        // A ready client is reused, so repeated purchases skip setup.
        if (billingClient != null && billingClient.isReady()) {
            setupCallback.onSuccess();
            return;
        }

        // Replaces any earlier client that was not ready. setListener(this) routes this client's
        // purchase updates to onPurchasesUpdated, and the library's builder requires
        // enablePendingPurchases.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    setupCallback.onSuccess();
                } else {
                    // Logs the response code as text before reporting failure.
                    MainApplication.getAnalytics().logError(MainApplication.getContext(), billingResult.getResponseCode() + "");
                    setupCallback.onFailure();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is reported as a failure to the waiting step.
                setupCallback.onFailure();
            }
        });
    }

    private void launchRemoveAdsFlow(Activity activity, PurchaseCallback purchaseCallback) {
        loadSkuDetails(new SetupCallback() {
            @Override
            public void onSuccess() {
                SkuDetails removeAdsSkuDetails = null;
                // Picks the remove_ads entry from the cached list. An empty list, or one without
                // that entry, ends in onFailure.
                for (SkuDetails skuDetails1 : skuDetails) {
                    if ("remove_ads".equals(skuDetails1.getSku())) {
                        removeAdsSkuDetails = skuDetails1;
                        break;
                    }
                }
                if (removeAdsSkuDetails != null) {
                    launchBillingFlow(activity, removeAdsSkuDetails, purchaseCallback);
                } else {
                    purchaseCallback.onFailure();
                }
            }

            @Override
            public void onFailure() {
                purchaseCallback.onFailure();
            }
        });
    }

    private void loadSkuDetails(SetupCallback setupCallback) {
        // Cached details skip the query. This step relies on connect having built billingClient
        // first.
        if (skuDetails != null && !skuDetails.isEmpty()) {
            setupCallback.onSuccess();
            return;
        }

        List<String> skuList = new ArrayList<>();
        // Only remove_ads is requested, as a one-time in-app product.
        skuList.add("remove_ads");
        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP);
        // leverage querySkuDetails Method
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                // Process the result.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Stores the list as returned, even if empty, so an empty result is queried
                    // again next time.
                    skuDetails = skuDetailsList;
                    setupCallback.onSuccess();
                } else {
                    MainApplication.getAnalytics().logError(MainApplication.getContext(), billingResult.getResponseCode() + "");
                    setupCallback.onFailure();
                }
            }
        });
    }

    private void launchBillingFlow(Activity activity, SkuDetails skuDetails, PurchaseCallback purchaseCallback) {
        // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // OK here means the billing screen opened, not that the user paid; the payment result goes
        // to onPurchasesUpdated.
        BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);
        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            purchaseCallback.onSuccess();
        } else if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            //user already has removeads
            if ("remove_ads".equals(skuDetails.getSku())) {
                // When the item is already owned, ads are turned off and the PurchaseListeners are
                // notified instead of purchaseCallback.
                AppUtils.setAdsEnabled(MainApplication.getContext(), false);
            }
            notifyListeners(skuDetails.getSku());
        } else {
            purchaseCallback.onFailure();
        }
    }

    public void addListener(PurchaseListener purchaseListener) {
        listeners.add(purchaseListener);
    }

    private void notifyListeners(String sku) {
        for (PurchaseListener listener : listeners) {
            listener.onPurchased(sku);
        }
    }

    /**
     * Ends the connection and drops the client, so the next connect builds a new one. The cached
     * product details are kept.
     */
    public void disconnect() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Called by the library after the launched flow. USER_CANCELED stays silent; unknown codes
        // are logged and shown to the user as a toast.
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // Notifies with remove_ads whatever the purchase list holds, and does not change
                // the ad setting here.
                notifyListeners("remove_ads");
                break;
            case BillingClient.BillingResponseCode.OK:
                // An OK result with no purchase list is shown to the user as an error.
                if (purchases == null) {
                    showToast(MainApplication.getContext().getString(R.string.something_went_wrong_try_again));
                    return;
                }
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                //user canceled
                break;
            default:
                MainApplication.getAnalytics().logError(MainApplication.getContext(), billingResult.getResponseCode() + "");
                showToast(MainApplication.getContext().getString(R.string.something_went_wrong_try_again));
                break;
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Pending and other states are ignored until a later update reports PURCHASED.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Play Billing refunds purchases left unacknowledged, so new purchases are
            // acknowledged first. Ads are turned off and listeners notified only after the
            // acknowledgement returns OK.
            if (!purchase.isAcknowledged()) {
                acknowledgePurchase(purchase, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            //user purchased removeads
                            if ("remove_ads".equals(purchase.getSkus().get(0))) {
                                AppUtils.setAdsEnabled(MainApplication.getContext(), false);
                            }
                            notifyListeners(purchase.getSkus().get(0));
                        }
                        else
                            MainApplication.getAnalytics().logError(MainApplication.getContext(), billingResult.getResponseCode() + "");
                    }
                });
            } else {
                // For an already acknowledged purchase, listeners are notified but the ad setting
                // is not changed here.
                notifyListeners(purchase.getSkus().get(0));
            }
        }
    }

    private void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // Uses the current billingClient, so it depends on disconnect not having nulled it.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    private void showToast(String msg) {
        // Uses the application context, so it does not need an activity.
        Toast.makeText(MainApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

}
