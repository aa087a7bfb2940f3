/*
 * Robolectric tests of ads, billing and category config. They share state through the default
 * SharedPreferences and singleton managers. config writes the ad settings and resets the
 * last-interstitial time, and launches raises the counter RatingHelper keeps. The @After method
 * puts consent and the interstitial show-failure switch back. The list tests open
 * RecipeListActivity against the stub server under each consent state. The remaining tests call
 * AdsConfig, BillingManager and Gson directly without any activity.
 */
package ixnevel.rezepte;

import static ixnevel.rezepte.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ads.consent.core.ConsentManager;
import ads.consent.core.ConsentType;
import app.model.CategoryConfig;
import grill.rezepte.bbq.R;
import ixnevel.rezepte.ads.AdManager;
import ixnevel.rezepte.ads.AdsConfig;
import ixnevel.rezepte.billing.BillingManager;
import ixnevel.rezepte.dialogs.RatingHelper;
import ixnevel.rezepte.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * One hour in milliseconds, used to place the last interstitial just inside or just outside
     * the 24-hour gap.
     */
    private static final long HOUR = 3600000L;
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void resetConsent() {
        ConsentManager.getInstance().setConsent(ConsentType.UNKNOWN);
        // failShows is a static switch, so leaving it set would carry over into later tests.
        InterstitialAd.failShows = false;
    }

    private void config(boolean list, boolean listBack, int minOpened, boolean afterRate) {
        AdsConfig.saveConfig(app, true, false, list, listBack, minOpened, 24, "", false, true,
                true, true, afterRate, false, 0);
        // A last-shown time of 0 lies far in the past, so the time gap does not block right after
        // a config call.
        prefs.edit().putLong("LastTimeInterstitialShown", 0).commit();
    }

    /**
     * Each call adds one to the launch counter that the interstitial rules react to.
     */
    private void launches(int n) {
        for (int i = 0; i < n; i++) {
            RatingHelper.countLaunch(app);
        }
    }

    private RecipeListActivity openList() {
        Intent intent = new Intent(app, RecipeListActivity.class)
                .putExtra("url", "https://api.recipes.example/category/fisch").putExtra("title", "Fisch");
        RecipeListActivity list = Robolectric.buildActivity(RecipeListActivity.class, intent).setup().get();
        // The content layout becomes visible once the stub server's recipes have loaded.
        waitFor(() -> list.findViewById(R.id.contentLyt).getVisibility() == View.VISIBLE);
        return list;
    }

    private static View banner(RecipeListActivity list) {
        // Returns null when no banner was added, since getChildAt gives null for a missing index.
        return ((ViewGroup) list.findViewById(R.id.frame_layout_banner)).getChildAt(0);
    }

    @Test
    public void listAdsFollowConsentAndConfig() {
        TestSupport.startServer();
        launches(4); // past the tutorials
        // consent not given yet: AdMob banner, interstitial on open
        config(true, true, 2, false);
        RecipeListActivity list = openList();
        assertTrue(banner(list) instanceof AdView);
        assertFalse(AdsConfig.shouldShowInterstitial(app)); // shown: the gap starts
        assertFalse(list.isFinishing());

        // an interstitial that loads but fails to show: the recipes still load
        config(true, true, 2, false);
        InterstitialAd.failShows = true;
        // The list must stay open even though the interstitial failed to show.
        assertFalse(openList().isFinishing());
        InterstitialAd.failShows = false;

        // interstitial on back only: preloaded on open, shown on back, then the list closes
        config(false, true, 2, false);
        list = openList();
        assertTrue(AdManager.getInstance().isInterstitialLoaded());
        list.onBackPressed();
        assertTrue(list.isFinishing());
        assertFalse(AdsConfig.shouldShowInterstitial(app));

        // non-personal consent: AdMob banner, ad requests ask for non-personal ads
        ConsentManager.getInstance().setConsent(ConsentType.NON_PERSONAL_CONSENT_ONLY);
        config(true, true, 2, false);
        assertTrue(banner(openList()) instanceof AdView);
        // The "npa" extra set to "1" is how an AdMob request asks for non-personalized ads.
        assertEquals("1", AppUtils.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // personal consent: the house promo banner, no interstitial
        ConsentManager.getInstance().setConsent(ConsentType.PERSONAL_CONSENT);
        // Under personal consent the request carries no AdMob extras bundle at all.
        assertNull(AppUtils.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        config(true, true, 2, false);
        View promo = banner(openList());
        assertEquals(R.id.adView, promo.getId());
        assertFalse(promo instanceof AdView);
        // Still 0 after opening the list, so no interstitial was shown under personal consent.
        assertEquals(0, prefs.getLong("LastTimeInterstitialShown", 0));

        // ads off: nothing
        ConsentManager.getInstance().setConsent(ConsentType.UNKNOWN);
        AppUtils.setAdsEnabled(app, false);
        // With ads disabled the banner frame stays empty.
        assertNull(banner(openList()));
        assertEquals(0, prefs.getLong("LastTimeInterstitialShown", 0));
    }

    @Test
    public void interstitialRules() {
        config(true, true, 2, false);
        launches(3);
        assertTrue(AdsConfig.shouldShowInterstitial(app));
        AppUtils.setAdsEnabled(app, false);
        assertFalse(AdsConfig.shouldShowInterstitial(app));
        AppUtils.setAdsEnabled(app, true);
        ConsentManager.getInstance().setConsent(ConsentType.PERSONAL_CONSENT);
        assertFalse(AdsConfig.shouldShowInterstitial(app));
        // Consent lives in the singleton, not in the values config writes, so it stays
        // non-personal for the rest of this test.
        ConsentManager.getInstance().setConsent(ConsentType.NON_PERSONAL_CONSENT_ONLY);
        assertTrue(AdsConfig.shouldShowInterstitial(app));
        config(true, true, 2, true); // after rate, rating not shown yet
        assertFalse(AdsConfig.shouldShowInterstitial(app));
        // With minOpened 4 the counter goes from 3 (false) to 4 (true), then 8 (false) and 9
        // (true), as the assertions below expect.
        config(true, true, 4, false);
        assertFalse(AdsConfig.shouldShowInterstitial(app));
        launches(1);
        assertTrue(AdsConfig.shouldShowInterstitial(app));
        launches(4); // exactly 8
        assertFalse(AdsConfig.shouldShowInterstitial(app));
        launches(1);
        assertTrue(AdsConfig.shouldShowInterstitial(app));
        long now = System.currentTimeMillis();
        // One minute short of 24 hours ago is still inside the gap and blocks. One minute past it,
        // on the next line, allows the interstitial.
        prefs.edit().putLong("LastTimeInterstitialShown", now - 24 * HOUR + 60000).commit();
        assertFalse(AdsConfig.shouldShowInterstitial(app));
        prefs.edit().putLong("LastTimeInterstitialShown", now - 24 * HOUR - 60000).commit();
        assertTrue(AdsConfig.shouldShowInterstitial(app));
        // The last config call set the list flag to true. The direct saveConfig below turns both
        // list and listBack off without resetting the last-shown time.
        assertTrue(AdsConfig.shouldShowInterstitialList(app));
        AdsConfig.saveConfig(app, true, false, false, false, 2, 24, "", false, true, true, true, false, false, 0);
        assertFalse(AdsConfig.shouldShowInterstitialList(app) || AdsConfig.shouldShowInterstitialListBack(app));
    }

    @Test
    public void billingResponseCodes() {
        List<String> bought = new ArrayList<>();
        BillingManager billing = BillingManager.getInstance();
        billing.addListener(bought::add);
        // ITEM_ALREADY_OWNED with a null purchase list still reports "remove_ads" to the listener
        // and shows no toast.
        billing.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals("[remove_ads]", bought.toString());
        assertNull(ShadowToast.getLatestToast());
        billing.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertNull(ShadowToast.getLatestToast());
        String failed = app.getString(R.string.something_went_wrong_try_again);
        // OK with a null purchase list is treated as a failure and shows the error toast.
        // SERVICE_UNAVAILABLE adds a second toast, while USER_CANCELED showed none.
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), null);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        billing.onPurchasesUpdated(result(BillingResponseCode.SERVICE_UNAVAILABLE), null);
        assertEquals(2, ShadowToast.shownToastCount());
        // Only the already-owned result reached the listener.
        assertEquals(1, bought.size());
    }

    /**
     * Only the response code matters to these calls; the debug message stays unset.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void categoryTypesAndTiles() {
        Gson gson = new Gson();
        // Without type or tile_size, a config defaults to a dish type with a big tile.
        CategoryConfig plain = gson.fromJson("{\"title\":\"A\"}", CategoryConfig.class);
        assertTrue(plain.isDishType() && plain.isBigTile());
        assertFalse(plain.isDefaultType() || plain.isPlaystoreApp() || plain.isWebsite());
        CategoryConfig app = gson.fromJson("{\"type\":\"playstore_app\",\"tile_size\":\"small\"}", CategoryConfig.class);
        assertTrue(app.isPlaystoreApp() && !app.isDishType() && !app.isBigTile());
        CategoryConfig web = gson.fromJson("{\"type\":\"website\",\"tile_size\":\"big\"}", CategoryConfig.class);
        assertTrue(web.isWebsite() && !web.isDishType() && web.isBigTile());
        // An unrecognised type string counts as the default type.
        assertTrue(gson.fromJson("{\"type\":\"other\"}", CategoryConfig.class).isDefaultType());
    }
}
