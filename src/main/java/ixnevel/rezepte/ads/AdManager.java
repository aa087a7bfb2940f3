/*
 * Holds one shared interstitial ad and picks the AdMob ad unit IDs and banner sizes for the app's
 * screens. Each ad unit ID getter reads a string resource and switches to its mediation variant
 * when AppUtils reports that consent is required. Every load and show call shares the single
 * interstitialAd field, so a later load replaces an earlier ad. Callers load first, may check
 * isInterstitialLoaded, and then call showInterstitial. showInterstitial clears the field once the
 * ad is on screen, so a displayed ad is not reused.
 */
package ixnevel.rezepte.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import grill.rezepte.bbq.R;

import app.log.Logger;

import ixnevel.rezepte.MainApplication;
import ixnevel.rezepte.util.AppUtils;

public class AdManager {

    /**
     * Created lazily on the first getInstance call and then returned to every caller.
     */
    private static AdManager instance;


    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * The last successfully loaded interstitial. It is null when nothing is loaded, when a load
     * failed, or after the ad has been shown or released.
     */
    private InterstitialAd interstitialAd;

    //TODO when to release
    public void releaseInterstitial() {
        // Detaches the callback installed by showInterstitial and drops the ad, so
        // isInterstitialLoaded returns false. With nothing loaded it does nothing.
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }
    }

    /**
     * Returns an anchored adaptive banner size for the activity's current width in dp. On API 30
     * (R) and newer the width comes straight from the configuration; older releases convert the
     * display's pixel width by hand.
     */
    public AdSize getBannerAdSize(Activity activity) {
        // Determine the screen width in dp to use for the ad width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Configuration config = activity.getResources().getConfiguration();
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, config.screenWidthDp);
        } else {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = outMetrics.density;
            float adWidthPixels = outMetrics.widthPixels;
            // Pixel width divided by density gives dp, truncated by the cast. For example, 1080 px
            // at density 2.625 is 411.43, which becomes 411 dp.
            int adWidth = (int) (adWidthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        }
    }

    /**
     * Defaults to the non-mediation unit and uses the mediation unit only when consent is
     * required. The four getters below follow the same rule with their own resources.
     */
    public String getBannerMainAdUnitId() {
        String id = MainApplication.getContext().getString(R.string.admobBannerMainNoMediation);
        if (AppUtils.isConsentRequired()) {
            id = MainApplication.getContext().getString(R.string.admobBannerMainMediation);
        }
        return id;
    }

    public String getInterstitialMainAdUnitId() {
        String id = MainApplication.getContext().getString(R.string.admobInterstitialMainNoMediation);
        if (AppUtils.isConsentRequired()) {
            id = MainApplication.getContext().getString(R.string.admobInterstitialMainMediation);
        }
        return id;
    }

    public String getBannerListAdUnitId() {
        String id = MainApplication.getContext().getString(R.string.admobBannerListNoMediation);
        if (AppUtils.isConsentRequired()) {
            id = MainApplication.getContext().getString(R.string.admobBannerListMediation);
        }
        return id;
    }

    public String getInterstitialListAdUnitId() {
        String id = MainApplication.getContext().getString(R.string.admobInterstitialListNoMediation);
        if (AppUtils.isConsentRequired()) {
            id = MainApplication.getContext().getString(R.string.admobInterstitialListMediation);
        }
        return id;
    }

    public String getShoppingListBannerAdUnitId() {
        String id = MainApplication.getContext().getString(R.string.admobBannerShoppingListAdUnit);
        if (AppUtils.isConsentRequired()) {
            id = MainApplication.getContext().getString(R.string.admobBannerShoppingListAdUnitMediation);
        }
        return id;
    }

    /**
     * True only between a successful load and the ad being shown or released. A failed load also
     * makes it false.
     */
    public boolean isInterstitialLoaded() {
        return interstitialAd != null;
    }

    public void loadMainInterstitial(Context context, InterstitialAdLoadCallback listener) {
        loadInterstitial(context, getInterstitialMainAdUnitId(), listener);
    }

    /**
     * Loads the list ad unit with no listener, so the result is only stored in interstitialAd for
     * a later show.
     */
    public void preloadListInterstitial(Context context) {
        loadInterstitial(context, getInterstitialListAdUnitId(), null);
    }

    public void loadListInterstitial(Context context, InterstitialAdLoadCallback listener) {
        loadInterstitial(context, getInterstitialListAdUnitId(), listener);
    }

    /**
     * Starts an asynchronous load. Both callbacks update the shared field before forwarding to the
     * optional listener, so the listener already sees isInterstitialLoaded match the result.
     */
    private void loadInterstitial(Context context, String adUnitId, InterstitialAdLoadCallback listener) {
        InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Overwrites any ad loaded earlier, whichever ad unit it came from.
                AdManager.this.interstitialAd = ad;
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Handle the error
                AdManager.this.interstitialAd = null;
                // Only these four codes are logged; any other code falls through without a log
                // line.
                switch (adError.getCode()) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        Logger.log("admob int ERROR_CODE_INTERNAL_ERROR:");
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        Logger.log("admob int ERROR_CODE_INVALID_REQUEST:");
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        Logger.log("admob int ERROR_CODE_NETWORK_ERROR:");
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        Logger.log("admob int ERROR_CODE_NO_FILL:");
                        break;
                }
                if (listener != null) {
                    listener.onAdFailedToLoad(adError);
                }
            }
        };
        // Returns at once; the outcome arrives later through adLoadCallback.
        InterstitialAd.load(context, adUnitId, AppUtils.buildAdRequest(), adLoadCallback);
    }

    /**
     * Does nothing when no ad is loaded, and in that case the listener is never called.
     */
    public void showInterstitial(Activity activity, FullScreenContentCallback listener) {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    if (listener != null) {
                        listener.onAdDismissedFullScreenContent();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    if (listener != null) {
                        listener.onAdFailedToShowFullScreenContent(adError);
                    }
                }

                @Override
                public void onAdImpression() {
                    if (listener != null) {
                        listener.onAdImpression();
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Clears the shared ad once it is on screen, so it cannot be shown again and
                    // isInterstitialLoaded turns false.
                    interstitialAd = null;
                    if (listener != null) {
                        listener.onAdShowedFullScreenContent();
                    }
                }
            });
            // The show time is saved before show is called, so it is recorded even if the ad then
            // fails to display. AdsConfig's frequency cap counts from this moment.
            AdsConfig.markInterstitialShown(MainApplication.getContext());
            interstitialAd.show(activity);
        }
    }

}
