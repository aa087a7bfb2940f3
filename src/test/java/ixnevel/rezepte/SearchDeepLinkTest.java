/*
 * Robolectric tests of the other ways RecipeListActivity gets its recipes: a search submitted from
 * the home toolbar, a category URL passed as an extra, and a website link opened with ACTION_VIEW.
 * The fast-access dialog for jumping to a page is tested too. Helpers build the activity from an
 * intent and, when asked, poll until getRecipes is non-empty. Results that come back empty are
 * expected to finish the activity with the no-recipes toast, or, for a link page without a name,
 * to show the retry layout.
 */
package ixnevel.rezepte;

import static ixnevel.rezepte.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import grill.rezepte.bbq.R;
import ixnevel.rezepte.dialogs.FastAccessDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchDeepLinkTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Builds the activity without waiting, for cases that end empty or finishing.
     */
    private static RecipeListActivity list(Intent intent) {
        return Robolectric.buildActivity(RecipeListActivity.class, intent).setup().get();
    }

    private static RecipeListActivity loaded(Intent intent) {
        RecipeListActivity a = list(intent);
        waitFor(() -> !a.getRecipes().isEmpty());
        return a;
    }

    private static String noneFound(RecipeListActivity a) {
        return a.getString(R.string.message_no_recipes_found);
    }

    @Test
    public void searchFromHomeScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar bar = home.findViewById(R.id.toolbar);
        ((SearchView) bar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("Hähnchen", true);
        Intent sent;
        do {
            sent = shadowOf(home).getNextStartedActivity();
        } while (!Intent.ACTION_SEARCH.equals(sent.getAction()));
        assertEquals(RecipeListActivity.class.getName(), sent.getComponent().getClassName());

        RecipeListActivity a = loaded(sent);
        assertEquals("Suche: Hähnchen", a.getSupportActionBar().getTitle().toString());
        assertEquals(1, a.getRecipes().size());
        assertEquals("102", a.getRecipes().get(0).getRecipeId());

        // A query with no match finishes the activity with a toast instead of leaving it open and
        // empty.
        RecipeListActivity none = list(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "tofu"));
        waitFor(none::isFinishing);
        assertEquals(noneFound(none), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fastAccessJumpsToPicked() {
        // The url extra alone loads a category, and grill yields three recipes.
        RecipeListActivity a = loaded(new Intent().putExtra("url", "https://api.recipes.example/category/grill"));
        assertEquals(3, a.getRecipes().size());
        Toolbar bar = a.findViewById(R.id.toolbar);
        assertNotNull(bar.getMenu().findItem(R.id.menu_list_recipes));
        shadowOf(a).clickMenuItem(R.id.menu_list_recipes);
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(FastAccessDialog.class.getName()) != null);
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(FastAccessDialog.class.getName());
        ListView items = ((AlertDialog) f.getDialog()).getListView();
        assertEquals(3, items.getAdapter().getCount());
        assertEquals("Rinderhüftsteak mit Chimichurri", items.getAdapter().getItem(2));

        // Position 2 picks the third title, so the pager moves to index 2, shown one-based as "3
        // von 3".
        items.performItemClick(null, 2, 2);
        waitFor(() -> ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem() == 2);
        assertEquals("3 von 3", ((TextView) a.findViewById(R.id.pageIndicatorTxt)).getText().toString());
    }

    @Test
    public void deepLinkLoadsNamedRecipe() {
        // The link is resolved to a recipe by reading its page, and the recipe name becomes the
        // title.
        RecipeListActivity a = loaded(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://recipes.example/haehnchenspiesse-mit-paprika")));
        assertEquals("Hähnchenspieße mit Paprika", a.getSupportActionBar().getTitle().toString());
        assertEquals(1, a.getRecipes().size());
        assertEquals("102", a.getRecipes().get(0).getRecipeId());

        // the link delivered again while its page is still being read: the recipe is added once
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://recipes.example/haehnchenspiesse-mit-paprika"));
        // Only create() runs, so the first load is still in flight when onNewIntent delivers the
        // same link again.
        RecipeListActivity twice = Robolectric.buildActivity(RecipeListActivity.class, link).create().get();
        twice.onNewIntent(link);
        // Waits a fixed second of wall time so both loads can finish before the recipes are
        // counted.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(1, twice.getRecipes().size());

        // a page without the name tag loads nothing
        RecipeListActivity b = list(new Intent(Intent.ACTION_VIEW, Uri.parse("https://recipes.example/ohne-namen")));
        waitFor(() -> noneFound(b).equals(ShadowToast.getTextOfLatestToast()));
        // Besides the toast, the retry layout shows and the list stays empty.
        waitFor(() -> b.findViewById(R.id.retryLyt).getVisibility() == android.view.View.VISIBLE);
        assertTrue(b.getRecipes().isEmpty());
    }
}
