/*
 * Wraps the mappings array; getMappings returns null when the response has no such key.
 */
package app.model;

import java.util.List;

public class MappingResponse {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("mappings")
    private List<IngredientMapping> mappings = null;

    public List<IngredientMapping> getMappings() {
        return this.mappings;
    }
}
