/*
 * A Gson target for a JSON object whose "recipes" array maps to Recipe objects; the list stays
 * null when that key is absent.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecipeResponse {

    @Expose
    @SerializedName("recipes")
    private List<Recipe> recipes = null;

    public List<Recipe> getRecipes() {
        return this.recipes;
    }
}
