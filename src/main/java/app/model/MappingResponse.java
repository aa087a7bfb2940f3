package app.model;

import java.util.List;

public class MappingResponse {

    @c.a.d.v.a_2
    @c.a.d.v.c_2("mappings")
    private List<IngredientMapping> mappings = null;

    public List<IngredientMapping> getMappings() {
        return this.mappings;
    }
}
