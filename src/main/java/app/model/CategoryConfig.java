/*
 * Describes one category tile from the remote settings and classifies it by its type and tile_size
 * strings; the classification gives missing values fixed meanings rather than leaving them null.
 */
package app.model;

public class CategoryConfig {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("title")
    private String title;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("type")
    private String type;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("tile_size")
    private String tileSize;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("image_url")
    private String imageUrl;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("recipes_url")
    private String recipesUrl;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("optional_var")
    private String optionalVar;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("min_opened_time")
    private Integer minOpenedTime;


    public String getImageUrl() {
        return this.imageUrl;
    }

    /**
     * Caches 0 into the field on a null read, so the field is never null afterwards.
     */
    public Integer getMinOpenedTimeOrZero() {
        if (this.minOpenedTime == null) {
            this.minOpenedTime = 0;
        }
        return this.minOpenedTime;
    }

    public String getOptionalVar() {
        return this.optionalVar;
    }

    public String getRecipesUrl() {
        return this.recipesUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    /**
     * A missing tile_size counts as big; only a non-null value other than "big" makes the tile
     * small.
     */
    public boolean isBigTile() {
        return this.tileSize == null || "big".equals(this.tileSize);
    }

    /**
     * True only when the type matches none of the three known kinds; for example "video" is
     * default, while a null type counts as a dish type and is not.
     */
    public boolean isDefaultType() {
        return !(isPlaystoreApp() || isWebsite() || isDishType());
    }

    public boolean isDishType() {
        return this.type == null || "dish_type".equals(this.type);
    }

    public boolean isPlaystoreApp() {
        return "playstore_app".equals(this.type);
    }

    public boolean isWebsite() {
        return "website".equals(this.type);
    }
}
