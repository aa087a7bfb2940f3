/*
 * Keeps a static reference to the application, set in onCreate, and a shopping database session
 * that is opened on first use. Two static helper objects, Tracker and Analytics, send their events
 * through the same record method as the instance log and track methods. The Context parameters of
 * these methods are not used. getInstance and getContext return null until onCreate has run.
 */
package ixnevel.rezepte;

import android.app.Application;
import android.content.Context;

import java.util.Arrays;

import app.log.Logger;
import ixnevel.data_greendao.DaoMaster;
import ixnevel.data_greendao.MigrationOpenHelper;
import ixnevel.data_greendao.ShopItemSession;

/**
 * Holds the application instance and the shopping list session. There is no analytics service:
 * every log and track call writes one Logger line with its event name and values.
 */
public class MainApplication extends Application {

    private static MainApplication instance;
    /**
     * Created when the class loads and shared by every caller.
     */
    private static final Tracker tracker = new Tracker();
    private static final Analytics analytics = new Analytics();

    private ShopItemSession shopItemSession;

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    public static Analytics getAnalytics() {
        return analytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Static accessors depend on this assignment, so they return null for any code that runs
        // before it.
        instance = this;
    }

    /**
     * Opens the shopping database on first use; later calls share the same session.
     */
    public ShopItemSession getShopItemSession() {
        // The first call opens the database and creates the session; the helper itself is not
        // kept.
        if (shopItemSession == null) {
            MigrationOpenHelper helper = new MigrationOpenHelper(this, "shopping-db");
            shopItemSession = new DaoMaster(helper.getWritableDb()).createSession();
        }
        return shopItemSession;
    }

    private static void record(String event, Object... values) {
        // Arrays.toString formats the values, e.g. "event search [Brisket]", and a call with no
        // values gives "event bookmarks_opened []".
        Logger.log("event " + event + " " + Arrays.toString(values));
    }

    public void logDeepLink(String name, String url, Context context) {
        record("deep_link", name, url);
    }

    public void logBookmarksOpened(Context context) {
        record("bookmarks_opened");
    }

    public void logSearch(String query, Context context) {
        record("search", query);
    }

    public void logSearchNoResults(String query, Context context) {
        record("search_no_results", query);
    }

    public void logRecipeListOpened(String url, Context context) {
        record("recipe_list_opened", url);
    }

    public void logEvent(String name, Context context) {
        record(name);
    }

    public void logInterstitialShown(String placement, Context context) {
        record("interstitial_shown", placement);
    }

    public void logPromoClick(String placement, String type, String target, Context context) {
        record("promo_click", placement, type, target);
    }

    public void trackItemAdded(Context context) {
        record("shopping_item_added");
    }

    public void trackItemRemoved(String sortMode, boolean crossedOnly, Context context) {
        // The boolean appears in the line as true or false.
        record("shopping_items_removed", sortMode, crossedOnly);
    }

    public void trackShoppingListOpened(Context context) {
        record("shopping_list_opened");
    }

    public void trackShare(Context context) {
        record("shopping_list_shared");
    }

    public void trackSortChanged(String sortMode, Context context) {
        record("shopping_list_sort", sortMode);
    }

    public static class Tracker {

        public void trackEvent(String category, String action, String label, Context context) {
            // The category is used as the event name, and the action and label become the values.
            record(category, action, label);
        }

        public void trackBookmarkAdded(String name, String recipeId, Context context) {
            record("bookmark_added", name, recipeId);
        }

        public void trackBookmarkRemoved(String name, String recipeId, Context context) {
            record("bookmark_removed", name, recipeId);
        }

        public void trackRecipeShared(String shareUrl, Context context) {
            record("recipe_shared", shareUrl);
        }

        public void trackShoppingListOpened(String recipeId, Context context) {
            // Unlike the instance method of the same name, this one logs "add_to_shopping_list"
            // with the recipe id.
            record("add_to_shopping_list", recipeId);
        }
    }

    public static class Analytics {

        public void logError(Context context, String error) {
            record("error", error);
        }
    }
}
