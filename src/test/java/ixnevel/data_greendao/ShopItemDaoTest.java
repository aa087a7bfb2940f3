/*
 * Robolectric test that a ShopItem keeps every column intact through insert, update and delete via
 * the app's greenDAO session. Rows are compared as one joined string. detachAll clears the DAO's
 * identity cache between steps, so load reads from the database instead of handing back the same
 * Java object.
 */
package ixnevel.data_greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import ixnevel.rezepte.MainApplication;

@RunWith(RobolectricTestRunner.class)
public class ShopItemDaoTest {

    /**
     * Joins all ten fields with '|', so one assertEquals covers every column and a failure shows
     * the differing value.
     */
    private static String columns(ShopItem i) {
        return i.getId() + "|" + i.getText() + "|" + i.getRecipeId() + "|" + i.getDate() + "|" + i.isCrossed() + "|"
                + i.getNumPortions() + "|" + i.getCategoryType() + "|" + i.getCategoryImage() + "|"
                + i.getCategoryIndex() + "|" + i.getType();
    }

    @Test
    public void roundTrip() {
        ShopItemDao dao = MainApplication.getInstance().getShopItemSession().getShopItemDao();
        ShopItem full = new ShopItem(null, "200 g Rindfleisch", "101", new Date(1234), true, 3, "Fleisch",
                "https://api.recipes.example/img/map_fleisch.png", 2, ItemType.INGREDIENT);
        // Nulls in each nullable column and zeros in the numeric ones check that empty values come
        // back as null and 0.
        ShopItem bare = new ShopItem(null, "Grillkohle", null, null, false, 0, null, null, 0, null);
        dao.insert(full);
        dao.insert(bare);
        dao.detachAll();
        // insert set the generated id on full, and load uses that id.
        assertEquals(columns(full), columns(dao.load(full.getId())));
        assertEquals(columns(bare), columns(dao.load(bare.getId())));

        full.setText("300 g Rindfleisch");
        full.setCrossed(false);
        full.setType(ItemType.OWN_SHOPPING_ITEM_INGREDIENT);
        dao.update(full);
        dao.detachAll();
        assertEquals(columns(full), columns(dao.load(full.getId())));

        dao.delete(full);
        dao.detachAll();
        assertNull(dao.load(full.getId()));
        assertEquals(1, dao.count());
    }
}
