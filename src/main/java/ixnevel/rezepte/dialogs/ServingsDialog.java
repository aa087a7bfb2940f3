/*
 * Lets the user set a serving count with minus and plus buttons. On confirm it splits the recipe's
 * scaled ingredient text into lines, posts them as JSON to a mapping endpoint, and writes rows
 * into the local shopping-item table. show passes the recipe as JSON in the arguments.
 * onCreateDialog parses it back and restores the count, preferring saved instance state over the
 * argument. The request is asynchronous and both its success and failure callbacks end in store,
 * so the rows are written either way, with categories only when the response carries mappings.
 */
package ixnevel.rezepte.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import grill.rezepte.bbq.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.api.ApiService;
import app.model.IngredientMapping;
import app.model.MappingResponse;
import app.model.Recipe;
import app.network.converter.GsonConverterFactory;
import ixnevel.data_greendao.ItemType;
import ixnevel.data_greendao.ShopItem;
import ixnevel.data_greendao.ShopItemDao;
import ixnevel.rezepte.MainApplication;
import ixnevel.rezepte.RecipeListActivity;
import ixnevel.rezepte.util.AppUtils;

/**
 * Asks for the servings, then stores the recipe and its scaled ingredient lines on the shopping
 * list, each line with the product category that the server maps it to.
 */
public class ServingsDialog extends DialogFragment {

    /**
     * Parsed again from the argument JSON each time onCreateDialog runs.
     */
    private Recipe recipe;
    /**
     * The count currently shown. updateServings keeps it at 1 or more, and onSaveInstanceState
     * carries it across recreation.
     */
    private int servings;
    private TextView servingsText;

    public static void show(RecipeListActivity activity, Recipe recipe, int servings) {
        Bundle args = new Bundle();
        // The recipe travels as its JSON text, which onCreateDialog parses back into a Recipe.
        args.putString("recipe", recipe.toJson());
        // Zero means the caller has no count; onCreateDialog then falls back to the recipe's own
        // serving count.
        args.putInt("servings", servings);
        ServingsDialog dialog = new ServingsDialog();
        dialog.setArguments(args);
        AppUtils.showDialogFragment(activity, dialog);
    }

    /**
     * Stores one RECIPE row and one INGREDIENT row per line. The recipe row gets the latest date and
     * each line an earlier one, so the list's descending date order keeps the recipe first and the
     * lines in their order. Without mappings the lines get no category.
     */
    private static void store(RecipeListActivity activity, Recipe recipe, int servings,
                              List<String> lines, List<IngredientMapping> mappings) {
        ShopItemDao dao = MainApplication.getInstance().getShopItemSession().getShopItemDao();
        long now = System.currentTimeMillis();
        // The header row uses the recipe name as its text, has no category, no image and index 0,
        // and gets the newest date.
        dao.insert(new ShopItem(null, recipe.getName(), recipe.getId(), new Date(now), false,
                servings, null, null, 0, ItemType.RECIPE));
        for (int i = 0; i < lines.size(); i++) {
            // Mappings are matched to lines by position. With 3 lines and 2 mappings, the third
            // line gets a null category, a null image and index 0.
            IngredientMapping mapping = mappings != null && i < mappings.size() ? mappings.get(i) : null;
            // Subtracting i + 1 gives each line a distinct, older timestamp. With now = 1000 the
            // header gets 1000 and three lines get 999, 998 and 997.
            dao.insert(new ShopItem(null, lines.get(i), recipe.getId(), new Date(now - i - 1), false,
                    servings,
                    mapping != null ? mapping.getCategory() : null,
                    mapping != null ? mapping.getImage() : null,
                    mapping != null ? mapping.getIndex() : 0,
                    ItemType.INGREDIENT));
        }
        // Called only after every insert, so the activity reports the addition once all rows
        // exist.
        activity.showShoppingListAdded(R.string.servings_added);
    }

    private static void addToShoppingList(final RecipeListActivity activity, final Recipe recipe, final int servings) {
        final List<String> lines = new ArrayList<>();
        // getIntIngredientsText already scales the quantities to servings. Blank lines, such as
        // the empty piece after a trailing newline, are skipped and kept lines are trimmed, so the
        // request and the stored rows hold identical strings, which the positional mapping relies
        // on.
        for (String line : recipe.getIngredientsText(servings).split("\n")) {
            if (!TextUtils.isEmpty(line.trim())) {
                lines.add(line.trim());
            }
        }
        // Sends a body such as {"ingredients":["2 EL Ketchup","1 EL Honig"]}, whose list order is
        // the order the mappings are matched back in.
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"),
                new Gson().toJson(Collections.singletonMap("ingredients", lines)));

        // A new Retrofit client is built for each confirm. The endpoint path comes from a string
        // resource and is passed to postSearch together with the body.
        new Retrofit.Builder()
                .baseUrl("https://api.recipes.example")
                .addConverterFactory(GsonConverterFactory.createDefault())
                .build()
                .create(ApiService.class)
                .postSearch(activity.getString(R.string.mapping_endpoint), body)
                .enqueue(new Callback<MappingResponse>() {
                    @Override
                    public void onResponse(Call<MappingResponse> call, Response<MappingResponse> response) {
                        // For non-2xx responses Retrofit's body() is null, so an HTTP error takes
                        // the same no-category path as a network failure. A body whose mapping
                        // list is null does the same inside store.
                        store(activity, recipe, servings, lines,
                                response.body() != null ? response.body().getMappings() : null);
                    }

                    @Override
                    public void onFailure(Call<MappingResponse> call, Throwable t) {
                        // A failed request still adds the recipe and its lines, only without
                        // category data.
                        store(activity, recipe, servings, lines, null);
                    }
                });
    }

    private void updateServings(int value) {
        // Clamps at the low end only: pressing minus at 1 calls updateServings(0), which stays 1.
        // There is no upper bound.
        servings = Math.max(1, value);
        // Every count change passes through here, so the label and the field cannot drift apart.
        servingsText.setText(getString(R.string.servings_count, servings));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            recipe = new Recipe(new JSONObject(getArguments().getString("recipe")), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A saved count from recreation wins over the argument, so minus and plus presses survive
        // rotation.
        servings = savedInstanceState != null
                ? savedInstanceState.getInt("servings") : getArguments().getInt("servings");
        // Without a count from the page, the recipe's own count is used (1 when it has none).
        if (servings == 0) {
            // parseInt throws on null or on non-numeric text such as "4-6". The empty catch then
            // leaves servings at 0, and updateServings below raises it to 1.
            try {
                servings = Integer.parseInt(recipe.getNumServings());
            } catch (Exception e) {
            }
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_servings, null);
        servingsText = view.findViewById(R.id.servingsCountTxt);
        // Must run after servingsText is assigned, since updateServings writes to it. It also
        // applies the minimum of 1 to the starting value.
        updateServings(servings);
        view.findViewById(R.id.servingsMinusBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateServings(servings - 1);
            }
        });
        view.findViewById(R.id.servingsPlusBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateServings(servings + 1);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.servings_title)
                .setView(view)
                .setPositiveButton(R.string.servings_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reads the field at click time, so the count sent is the last one shown.
                        // addToShoppingList is static and receives the activity, so its network
                        // callback does not refer to this fragment.
                        addToShoppingList((RecipeListActivity) getActivity(), recipe, servings);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by the savedInstanceState branch in onCreateDialog.
        outState.putInt("servings", servings);
    }
}
