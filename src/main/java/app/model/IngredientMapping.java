/*
 * Holds one ingredient entry from a mapping response, read by Gson from the category, ingredient,
 * image and index keys.
 */
package app.model;

public class IngredientMapping {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("category")
    private String category;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("ingredient")
    private String ingredient;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("image")
    private String image;

    /**
     * A primitive, so an entry without an index key reads as 0 and cannot be told apart from a
     * real index of 0.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("index")
    private int index;

    public String getCategory() {
        return this.category;
    }

    public String getImage() {
        return this.image;
    }

    public int getIndex() {
        return this.index;
    }

    public String getIngredient() {
        return this.ingredient;
    }
}
