/*
 * Robolectric tests of the shopping list stored through greenDAO. One test adds a recipe's
 * ingredients with chosen servings from a recipe page; the others cover ShoppingListActivity's
 * rows, crossing out, sort modes, sharing, opening the source recipe and removal rules. Helpers
 * insert ShopItem rows straight into the DAO, render the adapter's items as a compact string, and
 * find dialogs by a tag equal to their class name. An activity built after the direct inserts is
 * needed to see those rows, and their dates fix their order.
 */
package ixnevel.rezepte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import grill.rezepte.bbq.R;
import ixnevel.data_greendao.ItemType;
import ixnevel.data_greendao.ShopItem;
import ixnevel.data_greendao.ShopItemDao;
import ixnevel.rezepte.dialogs.AddItemDialog;
import ixnevel.rezepte.dialogs.ServingsDialog;
import ixnevel.rezepte.dialogs.ShoppingItemDialog;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

    /**
     * The DAO from the application's shop item session. Every test reads and writes the same
     * database through it.
     */
    private static ShopItemDao dao() {
        return MainApplication.getInstance().getShopItemSession().getShopItemDao();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so the dialog fragment has been added, then finds it by its class-name tag.
     */
    private static AlertDialog dialog(Activity a, Class<?> type) {
        idle();
        return (AlertDialog) ((DialogFragment) ((ShoppingListActivity) a).getSupportFragmentManager()
                .findFragmentByTag(type.getName())).getDialog();
    }

    private static void add(String text, String recipeId, long date, boolean crossed, String cat, int index, ItemType type) {
        // Arguments follow ShopItem's constructor: a null id, which the DAO fills in on insert,
        // then text, recipe id, date, crossed flag, 2 portions, category name, a null field,
        // category index and item type.
        dao().insert(new ShopItem(null, text, recipeId, new Date(date), crossed, 2, cat, null, index, type));
    }

    /** The shown rows' texts, crossed ones marked with '~'. */
    private static String rows(ShoppingListActivity a) {
        StringBuilder sb = new StringBuilder();
        for (ShopItem i : ((ShoppingListAdapter) ((RecyclerView) a.findViewById(R.id.recyclerViewNotes)).getAdapter()).getItems()) {
            // Header rows such as "Eigene Artikel" or a category name are items too, so they
            // appear in the string.
            sb.append(i.getText()).append(i.isCrossedItem() ? "~|" : "|");
        }
        return sb.toString();
    }

    private static View row(ShoppingListActivity a, int pos) {
        idle();
        // The view holder exists only once the row is bound and laid out, so idle first.
        return ((RecyclerView) a.findViewById(R.id.recyclerViewNotes)).findViewHolderForAdapterPosition(pos).itemView;
    }

    @Test
    public void addRecipeWithServings() {
        TestSupport.startServer();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RecipeListActivity.startWithUrlAndTitle(home, "https://api.recipes.example/category/fleisch", "Fleisch");
        RecipeListActivity activity = Robolectric.buildActivity(RecipeListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Lets the recipe load run for five seconds of main-looper time before polling for the two
        // fleisch pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ViewPager pager = activity.findViewById(R.id.pager);
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // Fragments are matched by recipe, so only the shopping button of recipe 104 is clicked,
        // whatever page it sits on.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecipeFragment && "104".equals(((RecipeFragment) f).getRecipe().getId())) {
                f.getView().findViewById(R.id.shoppingListImg).performClick();
            }
        }
        idle();
        AlertDialog d = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ServingsDialog.class.getName())).getDialog();
        // Two decrements in the servings dialog. The saved rows carry 2 portions, so the dialog
        // started from 4.
        d.findViewById(R.id.servingsMinusBtn).performClick();
        d.findViewById(R.id.servingsMinusBtn).performClick();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the insert has happened, since it completes after the click.
        TestSupport.waitFor(() -> dao().count() > 0);

        // Sorted newest first, the RECIPE row comes ahead of its eight ingredient rows, 9 rows in
        // all.
        List<ShopItem> rows = dao().queryBuilder().orderDesc(ShopItemDao.Properties.Date).list();
        assertEquals(9, rows.size());
        assertEquals("RECIPE Rinderhüftsteak mit Chimichurri 104 2", rows.get(0).getType() + " "
                + rows.get(0).getText() + " " + rows.get(0).getRecipeId() + " " + rows.get(0).getNumPortions());
        ShopItem steak = rows.get(1);
        // Each ingredient row keeps the recipe id and portions, plus its category name, index and
        // image.
        assertEquals("INGREDIENT 2 Rinderhüftsteaks 104 2 Fleisch 2 https://api.recipes.example/img/map_fleisch.png",
                steak.getType() + " " + steak.getText() + " " + steak.getRecipeId() + " " + steak.getNumPortions()
                        + " " + steak.getCategoryType() + " " + steak.getCategoryIndex() + " " + steak.getCategoryImage());
        assertEquals("0,5 Bund Petersilie Gemüse", rows.get(3).getText() + " " + rows.get(3).getCategoryType());
        assertEquals(activity.getString(R.string.servings_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shoppingList() {
        ShoppingListActivity a = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyShoppingList).getVisibility());
        shadowOf(a).clickMenuItem(R.id.menu_add_item);
        // Confirming the add dialog with an empty text inserts nothing.
        dialog(a, AddItemDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, dao().count());
        shadowOf(a).clickMenuItem(R.id.menu_add_item);
        AlertDialog d = dialog(a, AddItemDialog.class);
        ((EditText) d.findViewById(R.id.addItemEdit)).setText("Grillkohle");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Own items appear under an "Eigene Artikel" header row, and the empty view is hidden.
        assertEquals("Eigene Artikel|Grillkohle|", rows(a));
        assertEquals(View.GONE, a.findViewById(R.id.emptyShoppingList).getVisibility());

        add("Rinderhüftsteak", "104", 3000, false, null, 0, ItemType.RECIPE);
        add("2 Rinderhüftsteaks", "104", 2000, false, "Fleisch", 2, ItemType.INGREDIENT);
        add("Für das Chimichurri:", "104", 1500, false, "Sonstiges", 5, ItemType.INGREDIENT);
        add("0,5 Bund Petersilie", "104", 1000, false, "Gemüse", 0, ItemType.INGREDIENT);
        // A freshly built activity picks up the rows inserted directly into the DAO.
        a = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
        // Recipe mode: own items, then the recipe row, then its ingredients, newest first. The
        // "Für das Chimichurri:" row is not among the shown rows.
        String byRecipe = "Eigene Artikel|Grillkohle|Rinderhüftsteak|2 Rinderhüftsteaks|0,5 Bund Petersilie|";
        assertEquals(byRecipe, rows(a));
        row(a, 3).performClick();
        assertTrue(dao().queryBuilder().where(ShopItemDao.Properties.Crossed.eq(true)).unique().getText().startsWith("2 R"));
        row(a, 4).performClick();
        assertEquals(byRecipe, rows(a));
        row(a, 3).performClick();
        shadowOf(a).clickMenuItem(R.id.menu_sort_mode);
        // Category mode: own items first, then each category as a header followed by its items,
        // ordered by index, so Gemüse (0) comes before Fleisch (2). "2 Rinderhüftsteaks" is the
        // row left crossed.
        assertEquals("Eigene Artikel|Grillkohle|Gemüse|0,5 Bund Petersilie|Fleisch|2 Rinderhüftsteaks~|", rows(a));
        // Switches back to recipe mode before sharing.
        shadowOf(a).clickMenuItem(R.id.menu_sort_mode);

        shadowOf(a).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text uses "# " headers and " - " items. The crossed steak row is left out.
        assertTrue(text, text.contains("# Eigene Artikel\n - Grillkohle\n\n# Rinderhüftsteak\n - 0,5 Bund Petersilie\n"));
        assertFalse(text.contains("Rinderhüftsteaks"));

        // Clicking the recipe row opens that recipe alone, with its saved 2 servings and the
        // quick-access menu hidden.
        row(a, 2).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(RecipeListActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("url").startsWith("https://api.recipes.example/get_recipes_web_hook?ids[]=104&"));
        assertEquals(2, open.getIntExtra("num_servings", 0));
        assertTrue(open.getBooleanExtra("hide_quick_access", false));

        // The edit button opens a list dialog with two entries. The second entry removes the
        // crossed "2 Rinderhüftsteaks", while the recipe row and Petersilie stay.
        row(a, 2).findViewById(R.id.shopItemEditBtn).performClick();
        d = dialog(a, ShoppingItemDialog.class);
        assertEquals(2, d.getListView().getCount());
        d.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("Eigene Artikel|Grillkohle|Rinderhüftsteak|0,5 Bund Petersilie|", rows(a));
    }

    @Test
    public void groupingAndRemovalRules() {
        // Two recipes, each with a RECIPE row and ingredients. Senf and Paprika are already
        // crossed, and Honig has no category.
        add("Spareribs", "101", 100, false, null, 0, ItemType.RECIPE);
        add("Rippchen", "101", 99, false, "Fleisch", 2, ItemType.INGREDIENT);
        add("Marinade:", "101", 98, false, "Sonstiges", 5, ItemType.INGREDIENT);
        add("Honig", "101", 97, false, null, 0, ItemType.INGREDIENT);
        add("Senf", "101", 96, true, "Gewürze", 4, ItemType.INGREDIENT);
        add("Spieße", "102", 50, false, null, 0, ItemType.RECIPE);
        add("Hähnchen", "102", 49, false, "Fleisch", 2, ItemType.INGREDIENT);
        add("Paprika", "102", 48, true, "Gemüse", 0, ItemType.INGREDIENT);
        ShoppingListActivity a = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.menu_sort_mode);
        // In category mode no recipe rows are shown and "Marinade:" does not appear. The
        // uncategorised Honig comes first without a header, and each category header precedes its
        // items from both recipes.
        assertEquals("Honig|Gemüse|Paprika~|Fleisch|Rippchen|Hähnchen|Gewürze|Senf~|", rows(a));

        // A category with false removes every Fleisch row, Hähnchen of recipe 102 included, and
        // the header goes with them.
        a.removeItems("101", "Fleisch", false);
        assertEquals("Honig|Gemüse|Paprika~|Gewürze|Senf~|", rows(a));
        // only the crossed Paprika goes, then the recipe row left alone goes too
        a.removeItems("102", "Gemüse", true);
        assertEquals(0, dao().queryBuilder().where(ShopItemDao.Properties.RecipeId.eq("102")).count());

        shadowOf(a).clickMenuItem(R.id.menu_sort_mode);
        // Back in recipe mode, recipe 101 with no category and true leaves only its recipe row and
        // the uncrossed Honig shown.
        a.removeItems("101", null, true);
        assertEquals("Spareribs|Honig|", rows(a));
        // With false, everything left of recipe 101 goes. Those were the last rows, so the count
        // is 0 and the empty view shows again.
        a.removeItems("101", null, false);
        assertEquals(0, dao().count());
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyShoppingList).getVisibility());
    }
}
