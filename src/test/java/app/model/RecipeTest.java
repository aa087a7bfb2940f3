/*
 * Robolectric test of the Recipe model against the stub server. It checks the exact URLs
 * RecipeUrls builds, fetches recipes through Retrofit, and round-trips each recipe through JSON.
 * It also compares ingredient scaling at two serving counts and checks how BookmarkHelper handles
 * a duplicate. Later steps reuse the fetched recipes list, so the steps depend on their order.
 */
package app.model;

import static org.junit.Assert.*;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.ApiService;
import app.network.converter.GsonConverterFactory;
import ixnevel.rezepte.RecipeUrls;
import ixnevel.rezepte.TestSupport;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class RecipeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a new Retrofit client and runs the request synchronously with execute().
     */
    private List<Recipe> fetch(String url) throws Exception {
        return new Retrofit.Builder().baseUrl("https://api.recipes.example")
                .addConverterFactory(GsonConverterFactory.createDefault()).build()
                .create(ApiService.class).fetchCategories(url).execute().body().getRecipes();
    }

    @Test
    public void urlsJsonScalingAndBookmarkRules() throws Exception {
        TestSupport.startServer();
        // The suffix RecipeUrls appends to each URL: the package name, the version code and the
        // webp flag.
        String common = "&pn=grill.rezepte.bbq&vcode=1&webp=true";
        String url = RecipeUrls.getRecipesUrl(Arrays.asList("101", "104"), app);
        assertEquals("https://api.recipes.example/get_recipes?ids[]=101&ids[]=104" + common, url);
        List<Recipe> recipes = fetch(url);
        assertEquals("104", recipes.get(1).getRecipeId());
        url = RecipeUrls.getSearchUrl("Hähnchen", app);
        // "ä" appears as its UTF-8 bytes, %C3%A4.
        assertEquals("https://api.recipes.example/search?q=H%C3%A4hnchen" + common, url);
        assertEquals("102", fetch(url).get(0).getRecipeId());

        for (Recipe recipe : recipes) {
            // The second constructor argument true makes copy.isBookmarked() true, while its JSON
            // and share URL still equal the original's.
            Recipe copy = new Recipe(new JSONObject(recipe.toJson()), true);
            assertEquals(recipe.toJson(), copy.toJson());
            assertEquals(recipe.getShareUrl(), copy.getShareUrl());
            assertTrue(copy.isBookmarked());
        }
        assertNull(recipes.get(1).getShareUrl());

        Recipe ribs = recipes.get(0);
        assertEquals("Spareribs mit BBQ-Sauce", ribs.getName());
        // Going from 2 to 6 servings triples each amount: 0,75 EL becomes 2,25 EL, written with a
        // decimal comma. The header line and "Salz und Pfeffer" carry no amount and stay
        // unchanged.
        assertEquals("1 kg Schweinerippchen\nFür die Marinade:\n2 EL Ketchup\n1 EL Honig\n0,75 EL Senf\n"
                + "0,25 TL Chili\n1 Knoblauchzehen\nSalz und Pfeffer", ribs.getIngredientsText(2));
        assertEquals("3 kg Schweinerippchen\nFür die Marinade:\n6 EL Ketchup\n3 EL Honig\n2,25 EL Senf\n"
                + "0,75 TL Chili\n3 Knoblauchzehen\nSalz und Pfeffer", ribs.getIngredientsText(6));

        List<Long> rowIds = new ArrayList<>();
        // The subclass records every id passed to setId instead of storing it, so the test can see
        // what addBookmark assigns.
        Recipe same = new Recipe(new JSONObject(ribs.toJson()), false) {
            @Override
            public void setId(long id) {
                rowIds.add(id);
            }
        };
        assertTrue(BookmarkHelper.addBookmark(app, same));
        assertFalse(BookmarkHelper.addBookmark(app, same));
        // The second, refused addBookmark is the second recorded setId call, and it received -1.
        // Only one id, "101", ends up stored.
        assertEquals(-1L, (long) rowIds.get(1));
        assertEquals(Arrays.asList("101"), BookmarkHelper.getBookmarkedRecipeIds(app));
    }
}
