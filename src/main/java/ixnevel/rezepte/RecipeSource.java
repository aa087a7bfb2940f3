package ixnevel.rezepte;

import java.util.List;

import data.recipes.Recipe;

/**
 * Supplies a list of recipes.
 */
public interface RecipeSource {

    List<Recipe> getRecipes();

}
