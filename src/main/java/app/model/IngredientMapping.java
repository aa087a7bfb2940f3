package app.model;

/**
 * One entry of a mapping response. index is a primitive, so it reads 0 when the JSON omits it.
 */
public class IngredientMapping {

    @c.a.d.v.a_2
    @c.a.d.v.c_2("category")
    private String category;

    @c.a.d.v.a_2
    @c.a.d.v.c_2("ingredient")
    private String ingredient;

    @c.a.d.v.a_2
    @c.a.d.v.c_2("image")
    private String image;

    @c.a.d.v.a_2
    @c.a.d.v.c_2("index")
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
