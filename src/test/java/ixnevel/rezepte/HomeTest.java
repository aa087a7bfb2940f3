/*
 * Robolectric tests of the home screen, run against the stub recipe server. Each test builds
 * MainActivity, waits until the category grid is visible, and then checks what the loaded
 * configuration produced: the tiles and their grid spans, the stored ad settings and banner, the
 * retry layout when the server is down, the store and website tiles, the rating prompt after
 * repeated launches, and the remove-ads purchase. Within a test, launches share the default
 * SharedPreferences, so the launch counter and the interstitial timestamp grow with every launch()
 * call. The order of launches inside a test therefore matters.
 */
package ixnevel.rezepte;

import static ixnevel.rezepte.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import app.model.CategoryConfig;
import grill.rezepte.bbq.R;
import ixnevel.rezepte.ads.AdsConfig;
import ixnevel.rezepte.billing.BillingManager;
import ixnevel.rezepte.dialogs.RatingHelper;
import ixnevel.rezepte.util.AppUtils;
import stubs.server.RecipeServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Robolectric's application context. prefs(), RatingHelper and AdsConfig read through it, so
     * they see the same preferences the activity writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds the activity and runs it through setup, then polls with waitFor until the categories
     * recycler is visible, which means the tiles have been fetched and bound. The rating test
     * relies on each call counting as one more app launch.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.categoriesRecycler).getVisibility() == View.VISIBLE);
        return activity;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Measures and lays out the view at a fixed 1080 by 5000 pixels. Robolectric has no real
     * window to do this, and until it happens RecyclerView creates no children, so
     * findViewByPosition would return null.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    /**
     * Reports which model Glide was asked to load into a tile's image. The request is fetched
     * through a DrawableImageViewTarget wrapped around the ImageView, and its private field named
     * model is read by reflection. The result is a resource id for a bundled drawable or a URL
     * string for a remote image. If Glide's request class has no field by that name, this throws
     * NoSuchFieldException.
     */
    private static Object glideModel(View tile) throws Exception {
        Object request = new DrawableImageViewTarget(tile.findViewById(R.id.categoryImg)).getRequest();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    @Test
    public void homeShowsTilesAndStoresAdSettings() throws Exception {
        // The server must run before launch(), because launch() waits for tiles that only appear
        // after a successful fetch.
        TestSupport.startServer();
        MainActivity activity = launch();
        // This is the first launch in the test, so the counter is 1. The interstitial settings are
        // read with a default of 0, so a key the activity failed to store makes the assertions
        // fail.
        assertEquals(1, RatingHelper.getLaunchCount(app));
        assertTrue(AdsConfig.isPromoCardsEnabled(app));
        assertEquals(2, prefs().getInt("interstitials_min_opened_time", 0));
        assertEquals(24, prefs().getInt("interstitials_max_every_x_hours", 0));

        RecyclerView recycler = activity.findViewById(R.id.categoriesRecycler);
        CategoryAdapter adapter = (CategoryAdapter) recycler.getAdapter();
        // 7 categories, "Desserts vom Grill" needs 3 opens: 6 tiles and the footer
        assertEquals(7, adapter.getItemCount());
        // The hidden category must be missing from the adapter's own list, not merely skipped when
        // views are bound.
        for (CategoryConfig c : adapter.categories) {
            assertFalse(c.getTitle().contains("Desserts"));
        }
        GridLayoutManager layout = (GridLayoutManager) recycler.getLayoutManager();
        // Expected view type and span size for each position. The two leading entries and the
        // footer take 2 spans each, and the four middle tiles take 1 span each.
        int[] types = {2, 2, 3, 3, 3, 3, 4};
        int[] spans = {2, 2, 1, 1, 1, 1, 2};
        for (int i = 0; i < 7; i++) {
            assertEquals(types[i], adapter.getItemViewType(i));
            assertEquals(spans[i], layout.getSpanSizeLookup().getSpanSize(i));
        }
        // Lay out before findViewByPosition, which only returns attached children.
        layOut(recycler);
        assertEquals("Grillklassiker", ((TextView) layout.findViewByPosition(0)
                .findViewById(R.id.categoryTitleTxt)).getText().toString());
        // Tile 0 loads a bundled drawable and tile 1 a remote image, so both kinds of model that
        // glideModel returns are covered.
        assertEquals(R.drawable.ic_launcher, glideModel(layout.findViewByPosition(0)));
        assertEquals("https://api.recipes.example/img/kat_fleisch.png", glideModel(layout.findViewByPosition(1)));
        // Position 6 is the footer, and it carries the bookmarks button.
        assertTrue(layout.findViewByPosition(6).findViewById(R.id.mainBookmarksBtn) != null);
        // home banner (ban_home_enabled)
        ViewGroup banner = activity.findViewById(R.id.frame_layout_banner);
        // When the home banner setting is on, the banner frame receives an AdView as its first
        // child.
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void failedFetchShowsRetryAndRetryLoads() {
        // The server is stopped before the activity is built, so the first fetch fails. The
        // finally block restarts it even if an assertion throws, so later tests find it running.
        RecipeServer.stop();
        try {
            // Not launch(), which would wait for a recycler that never becomes visible after a
            // failed fetch.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> activity.findViewById(R.id.mainRetryLyt).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.categoriesRecycler).getVisibility());
            RecipeServer.start();
            // With the server back, retry must fetch again: the grid appears and the retry layout
            // is hidden.
            activity.findViewById(R.id.mainRetryBtn).performClick();
            waitFor(() -> activity.findViewById(R.id.categoriesRecycler).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.mainRetryLyt).getVisibility());
        } finally {
            RecipeServer.start();
        }
    }

    @Test
    public void storeAndWebsiteTilesOpenTheirPages() {
        TestSupport.startServer();
        MainActivity activity = launch();
        RecyclerView recycler = activity.findViewById(R.id.categoriesRecycler);
        layOut(recycler);
        // Positions 4 and 5 are the store tile and the website tile. Each click is expected to
        // start a VIEW intent and show its own toast.
        recycler.getLayoutManager().findViewByPosition(4).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // startsWith, because the market link continues past the package parameter.
        assertTrue(store.getDataString().startsWith("market://details?id=com.example.backrezepte&"));
        assertEquals(app.getString(R.string.message_open_market), ShadowToast.getTextOfLatestToast());
        recycler.getLayoutManager().findViewByPosition(5).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://recipes.example/grillschule", web.getDataString());
        assertEquals(app.getString(R.string.message_open_website), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingPromptShowsOnceAndOpensStore() {
        TestSupport.startServer();
        launch();
        // No interstitial on the first launch, so the stored timestamp is still absent.
        assertEquals(0, prefs().getLong("LastTimeInterstitialShown", 0));
        launch(); // the home interstitial shows from the second open
        // The second launch shows the interstitial and stores a time above 0, but no dialog
        // appears yet.
        assertTrue(prefs().getLong("LastTimeInterstitialShown", 0) > 0);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        MainActivity activity = launch();
        // The third launch shows the rating dialog, which is the only dialog shown so far.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the work posted by the click finishes before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=grill.rezepte.bbq", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(RatingHelper.wasRatingShown(app));
        launch();
        // A fourth launch adds no dialog: once wasRatingShown is true, the prompt stays off.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // no store app installed: a toast instead of a crash
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppUtils.rateApp(activity);
        assertEquals(app.getString(R.string.message_cannot_open_play), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removeAdsFailsUnpaidAndAPurchaseRemovesTheBanner() throws Exception {
        TestSupport.startServer();
        MainActivity activity = launch();
        ViewGroup banner = activity.findViewById(R.id.frame_layout_banner);
        assertEquals(1, banner.getChildCount());
        // In this environment the remove-ads flow is expected to end in the generic error toast.
        // The toast is polled because the result arrives asynchronously.
        shadowOf(activity).clickMenuItem(R.id.menu_remove_ads);
        waitFor(() -> app.getString(R.string.something_went_wrong_try_again).equals(ShadowToast.getTextOfLatestToast()));

        // A purchase for the remove_ads product, built from JSON and already marked acknowledged.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"grill.rezepte.bbq\","
                + "\"productId\":\"remove_ads\",\"purchaseState\":1,\"purchaseToken\":\"t\",\"acknowledged\":true}", "sig");
        // The purchase is fed straight into the BillingManager singleton's listener, as the
        // billing client would do. The banner must then be removed synchronously, without idling.
        BillingManager.getInstance().onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
        assertEquals(0, banner.getChildCount());
    }
}
