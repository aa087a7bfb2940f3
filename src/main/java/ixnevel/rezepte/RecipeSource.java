/*
 * Declares a provider that returns a list of Recipe objects on request.
 */
package ixnevel.rezepte;

import java.util.List;

import app.model.Recipe;

public interface RecipeSource {

    List<Recipe> getRecipes();

}
