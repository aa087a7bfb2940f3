/*
 * Robolectric tests of RecipeListActivity, which shows recipes as ViewPager pages of
 * RecipeFragment, run against the stub recipe server. Helpers start the activity, wait until pages
 * appear, the retry layout shows or the activity finishes, and reach a page's fragment by moving
 * the pager and asking its adapter for the current item. The tests cover server order and hidden
 * recipes, load failures, servings scaling kept across recreation, sharing, bookmarks read back
 * through the home screen, and promo cards. The controller field holds the most recently built
 * activity so that a test can recreate it.
 */
package ixnevel.rezepte;

import static ixnevel.rezepte.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.model.BookmarkHelper;
import grill.rezepte.bbq.R;
import stubs.server.RecipeServer;

/** J2, J4, J5, J6 and J12: the recipe pages of a category, bookmarks and promo cards. */
@RunWith(RobolectricTestRunner.class)
public class RecipeListActivityTest {

    /**
     * Category endpoint prefix. Tests append a category key such as grill or fleisch.
     */
    private static final String CATEGORY = "https://api.recipes.example/category/";
    /**
     * Set by start() and used by the rotation test to recreate the activity. Each start() replaces
     * it.
     */
    private ActivityController<RecipeListActivity> controller;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** Starts the list as CategoryAdapter does: startWithUrlAndTitle from an activity. */
    private RecipeListActivity open(String url) {
        // A plain host activity, so the intent the starter sends can be captured from its shadow
        // instead of being launched.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecipeListActivity.startWithUrlAndTitle(host, url, "Grillklassiker");
        // The captured intent is built into a real RecipeListActivity by start().
        return start(shadowOf(host).getNextStartedActivity());
    }

    private RecipeListActivity start(Intent intent) {
        controller = Robolectric.buildActivity(RecipeListActivity.class, intent).setup();
        RecipeListActivity list = controller.get();
        // Stops on whichever outcome comes first: pages exist, the retry layout shows, or the
        // activity is finishing because nothing was found.
        waitFor(() -> pager(list).getAdapter().getCount() > 0 || shown(list, R.id.retryLyt) || list.isFinishing());
        while (shadowOf(list).getNextStartedActivity() != null) ; // the navigate tutorial
        return list;
    }

    private static ViewPager pager(Activity a) {
        return a.findViewById(R.id.pager);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean shown(Fragment f, int id) {
        return f.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Swipes to page i and returns the fragment the pager holds for its current item. */
    private static Fragment page(RecipeListActivity a, int i) {
        ViewPager pager = pager(a);
        // setCurrentItem does not create the page's fragment until the main looper runs.
        pager.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        // instantiateItem for the current position is expected to return the fragment the pager
        // already holds rather than a new one.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static String recipeId(Fragment f) {
        return ((RecipeFragment) f).getRecipe().getRecipeId();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(Fragment f) {
        // The resource id the bookmark button's drawable was created from, which tells the two
        // icon states apart.
        return shadowOf(((ImageButton) f.getView().findViewById(R.id.bookmarkImg)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void categoryShowsItsRecipesAsPagesInServerOrder() {
        RecipeListActivity list = open(CATEGORY + "grill");
        assertEquals("Grillklassiker", list.getSupportActionBar().getTitle());
        assertTrue(shown(list, R.id.contentLyt));
        String[] ids = {"101", "102", "104"}; // 103 is hidden, 901 and 902 are promo cards (off)
        assertEquals(ids.length, pager(list).getAdapter().getCount());
        // Visiting the pages in the order 0, 2, 1 checks that the one-based page indicator follows
        // each jump; for example, index 2 shows "3 von 3".
        for (int i : new int[] {0, 2, 1}) {
            assertEquals(ids[i], recipeId(page(list, i)));
            assertEquals((i + 1) + " von 3", ((TextView) list.findViewById(R.id.pageIndicatorTxt)).getText().toString());
        }
        pager(list).getAdapter().notifyDataSetChanged(); // as addRecipes does: the pages keep their places
        // After the data change the pager stays on index 1, the last page visited, and that page
        // still holds recipe 102.
        assertEquals(1, pager(list).getCurrentItem());
        assertEquals("102", recipeId(page(list, 1)));
    }

    @Test
    public void failedLoadOffersRetryAndEmptyResultCloses() {
        assertTrue(shown(open("https://api.recipes.example/unknown"), R.id.retryLyt)); // 404, no body

        // The server is stopped only while the activity opens, so its first load fails. It is
        // restarted in finally so the retry below can succeed.
        RecipeServer.stop();
        RecipeListActivity list;
        try {
            list = open(CATEGORY + "gemuese");
        } finally {
            RecipeServer.start();
        }
        assertTrue(shown(list, R.id.retryLyt));
        // Retry loads the same URL again, and the gemuese category then yields two pages.
        list.findViewById(R.id.retryBtn).performClick();
        waitFor(() -> shown(list, R.id.contentLyt));
        assertEquals(2, pager(list).getAdapter().getCount());

        // A category without recipes finishes the activity with a toast instead of showing the
        // retry layout.
        RecipeListActivity empty = open(CATEGORY + "unknown");
        assertTrue(empty.isFinishing());
        assertEquals("Keine Rezepte gefunden", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recipePageScalesServingsAndKeepsThemOnRotation() {
        // Page 1 is recipe 102, whose base is 4 servings.
        Fragment f = page(open(CATEGORY + "grill"), 1);
        assertEquals("Hähnchenspieße mit Paprika", text(f, R.id.recipeNameTV));
        waitFor(() -> shown(f, R.id.recipeCreditsTV)); // shown once the image has loaded
        assertEquals("Rezept: Grillteam", text(f, R.id.recipeCreditsTV));
        assertEquals("Zutaten für 4 Personen", text(f, R.id.ingredientsLabelTV));
        assertTrue(text(f, R.id.ingredientsTV).startsWith("600 g Hähnchenbrust\n2 rote Paprika"));
        assertEquals("Zubereitung (30 Min.)", text(f, R.id.instructionsLabelTV));
        assertTrue(text(f, R.id.instructionsTV).startsWith("Fleisch und Gemüse in Würfel"));
        // Four decrements from 4 stop at 1, so 1 is the lower bound and the label turns singular.
        // Amounts scale by servings divided by base: 600 g × 1/4 = 150 g, and 2 paprika become
        // 0,5, written with a German decimal comma.
        for (int i = 0; i < 4; i++) {
            click(f, R.id.decNumServingsImg);
        }
        assertEquals("Zutaten für 1 Person", text(f, R.id.ingredientsLabelTV));
        assertTrue(text(f, R.id.ingredientsTV).startsWith("150 g Hähnchenbrust\n0,5 rote Paprika"));
        // One increment gives 2 servings, so 600 g × 2/4 = 300 g.
        click(f, R.id.incNumServingsImg);
        assertTrue(text(f, R.id.ingredientsTV).startsWith("300 g Hähnchenbrust"));

        // recreate() destroys and rebuilds the activity as a rotation would. Both the pager
        // position and the page's chosen servings are expected to come back.
        controller.recreate();
        RecipeListActivity list = controller.get();
        waitFor(() -> pager(list).getAdapter().getCount() == 3);
        assertEquals(1, pager(list).getCurrentItem());
        Fragment restored = page(list, 1);
        assertEquals("102", recipeId(restored));
        assertEquals("Zutaten für 2 Personen", text(restored, R.id.ingredientsLabelTV));
        assertTrue(text(restored, R.id.ingredientsTV).startsWith("300 g Hähnchenbrust"));
    }

    @Test
    public void shareSendsTheRecipeForTheCurrentServings() {
        RecipeListActivity list = open(CATEGORY + "fleisch");
        assertFalse(shown(page(list, 0), R.id.shareImg)); // 104: no share_url
        Fragment f = page(list, 1);
        // One increment from the base of 4 gives 5 servings, so 2 kg of ribs become 2,5 kg in the
        // shared text.
        click(f, R.id.incNumServingsImg);
        click(f, R.id.shareImg);
        // The share is sent as a chooser, and the text is read from the intent it wraps. The text
        // starts with the name and the scaled ingredients and ends with the recipe's share link.
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("Spareribs mit BBQ-Sauce\n\nZutaten für 5 Personen\n2,5 kg Schweinerippchen\n"));
        assertTrue(body, body.endsWith("\nhttps://recipes.example/spareribs-mit-bbq-sauce"));
    }

    @Test
    public void bookmarksAreStoredAndListedNewestFirst() {
        RecipeListActivity list = open(CATEGORY + "grill");
        // Clicks the bookmark on 101, then 104, then 102 twice. Recipe 102 ends unbookmarked with
        // the removal toast, and the stored list holds 104 before 101, newest first.
        for (int i : new int[] {0, 2, 1, 1}) {
            click(page(list, i), R.id.bookmarkImg);
        }
        Fragment f = page(list, 1);
        assertEquals("Aus den Lesezeichen entfernt", ShadowToast.getTextOfLatestToast());
        // Page 1, just unbookmarked, and page 0, still bookmarked, must show different icon
        // resources.
        assertEquals(0x7f0700a2, icon(f));
        assertEquals(0x7f0700a1, icon(page(list, 0)));
        assertEquals(Arrays.asList("104", "101"), BookmarkHelper.getBookmarkedRecipeIds(list));

        // The home screen is built without launch(). Scrolling to the last adapter position binds
        // the footer that holds the bookmarks button.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView categories = home.findViewById(R.id.categoriesRecycler);
        waitFor(() -> categories.getAdapter() != null);
        categories.scrollToPosition(categories.getAdapter().getItemCount() - 1);
        waitFor(() -> home.findViewById(R.id.mainBookmarksBtn) != null);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        home.findViewById(R.id.mainBookmarksBtn).performClick();
        Intent tutorial = shadowOf(home).getNextStartedActivity(); // the latest first
        Intent bookmarks = shadowOf(home).getNextStartedActivity();
        // The first click starts both the tutorial and the bookmark list. Closing the tutorial
        // records that it was seen, so the second click starts only the list.
        assertEquals(TutorialBookmarks.class.getName(), tutorial.getComponent().getClassName());
        Robolectric.buildActivity(TutorialBookmarks.class, tutorial).setup().get().findViewById(R.id.buttonClose).performClick();
        home.findViewById(R.id.mainBookmarksBtn).performClick();
        shadowOf(home).getNextStartedActivity();
        assertEquals(null, shadowOf(home).getNextStartedActivity()); // the tutorial only the first time

        // The bookmark list intent opens RecipeListActivity with its pages in bookmark order,
        // newest first, and the bookmarked icon.
        list = start(bookmarks);
        assertEquals(2, pager(list).getAdapter().getCount());
        assertEquals("104", recipeId(f = page(list, 0)));
        assertEquals(0x7f0700a1, icon(f));
        assertEquals("101", recipeId(page(list, 1)));
    }

    @Test
    public void promoCardsOpenTheStoreListingAndTheWebsite() {
        // Promo cards are off by default. commit() writes synchronously, so the flag is stored
        // before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("promo_cards_enabled", true).commit();
        RecipeListActivity list = open(CATEGORY + "grill");
        assertEquals(5, pager(list).getAdapter().getCount()); // 101, 102, 901, 104, 902
        // Page 2 is the first promo card, and its download button opens the store listing with a
        // toast.
        click(page(list, 2), R.id.downloadBtn);
        assertTrue(shadowOf(list).getNextStartedActivity().getDataString().startsWith("market://details?id=com.example.backrezepte&"));
        assertEquals("Play Store wird geöffnet …", ShadowToast.getTextOfLatestToast());
        // Page 4 is the second card, and a click on its content view opens the website.
        click(page(list, 4), R.id.content);
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://recipes.example/grillschule", web.getDataString());
    }
}
