/*
 * Displays one recipe with its image, name, credits, servings-scaled ingredients and instructions,
 * plus share, shopping-list, bookmark and servings controls. onActivityCreated rebuilds the Recipe
 * from the arguments and then from any saved state, fills the views and wires the buttons. The
 * servings count and the recipe's bookmark flag are the mutable state the handlers share. Servings
 * taps re-render only the ingredients through updateIngredients. Bookmark taps go through
 * setBookmarked, which persists the change, informs the host, tracks it and refreshes the icon.
 * onSaveInstanceState writes the recipe JSON and servings under the same keys loadState reads. The
 * code casts the host activity to RecipeListActivity.
 */
package ixnevel.rezepte;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.json.JSONObject;

import app.model.BookmarkHelper;
import app.model.Recipe;
import grill.rezepte.bbq.R;
import ixnevel.rezepte.dialogs.ServingsDialog;
import ixnevel.rezepte.util.AppUtils;

public class RecipeFragment extends Fragment {

    private Recipe recipe;
    /**
     * The servings count the ingredients are scaled to. A value of 0 means no count has been set
     * yet.
     */
    private int servings;
    private ImageButton bookmarkButton;
    private TextView ingredientsLabel, ingredients; //needed if refresh

    /**
     * Reads a recipe JSON string under "recipe" and an optional count under "customNumServings",
     * for both the arguments and saved state. The bookmark flag comes from the host activity's
     * checked state for the recipe_id, not from the JSON. Any failure, such as a missing "recipe"
     * key or a host of another type, is printed and leaves recipe and servings as they were.
     */
    private void loadState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        try {
            String recipeJsonStr = savedInstanceState.getString("recipe");
            JSONObject recipeJsonObject = new JSONObject(recipeJsonStr);
            boolean isBookmarked = ((RecipeListActivity) getActivity()).isRecipeChecked(recipeJsonObject.getString("recipe_id"));
            this.recipe = new Recipe(recipeJsonObject, isBookmarked);
            // Bundle.getInt returns 0 for an absent key, so only a positive stored count replaces
            // servings.
            if (savedInstanceState.getInt("customNumServings") > 0) {
                servings = savedInstanceState.getInt("customNumServings");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateBookmarkIcon() {
        // Returns early when no recipe is loaded. Otherwise bookmarkButton must already be bound
        // by onActivityCreated.
        if (recipe == null) return;
        if (recipe.isBookmarked()) {
            // bookmarked icon
            bookmarkButton.setImageResource(R.drawable.ic_bookmarked);
        } else {
            // not bookmarked icon
            bookmarkButton.setImageResource(R.drawable.ic_not_bookmarked);
        }
    }

    private void updateIngredients() {
        // A recipe without a base servings value gets the plain label, and one with a value gets
        // the label that includes servings. Both labels and the ingredient text are computed for
        // the current servings.
        if (TextUtils.isEmpty(recipe.getNumServings())) {
            ingredientsLabel.setText(recipe.getIngredientsLabel(getActivity(), servings));
        } else {
            ingredientsLabel.setText(recipe.getIngredientsLabelWithServings(getActivity(), servings));
        }

        ingredients.setText(recipe.getIngredientsText(servings));
    }

    /**
     * Persists the change through BookmarkHelper before updating the in-memory flag. The next
     * toggleBookmark therefore flips from the new state.
     */
    public void setBookmarked(boolean bookmarked) {
        if (recipe == null) { return; }
        if (bookmarked) {
            BookmarkHelper.addBookmark(getActivity(), recipe);
        } else {
            BookmarkHelper.removeBookmark(getActivity(), recipe);
        }

        recipe.setBookmarked(bookmarked);

        // Only a RecipeListActivity host is told, which keeps its checked state in line with what
        // loadState reads back on recreation.
        if (getActivity() instanceof RecipeListActivity) {
            ((RecipeListActivity) getActivity()).setRecipeChecked(recipe.getId(), bookmarked);
        }

        String recipeId = "";
        if (recipe != null) {
            recipeId = recipe.getId() + "";
        }

        // Tracking runs after the state change, and its exceptions are only printed, so a tracker
        // error cannot undo the bookmark.
        try {
            if (bookmarked) {
                MainApplication.getTracker().trackBookmarkAdded(recipe.getName(), recipeId, getContext());
            } else {
                MainApplication.getTracker().trackBookmarkRemoved(recipe.getName(), recipeId, getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateBookmarkIcon();
    }

    public Recipe getRecipe() {
        return recipe;
    }

    /**
     * Flips the current flag. For example, a bookmarked recipe becomes unbookmarked and is removed
     * through BookmarkHelper.
     */
    public void toggleBookmark() {
        if (recipe == null) { return; }
        setBookmarked(!recipe.isBookmarked());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are loaded first and saved state second, so after a recreation the saved
        // recipe and servings override the originals.
        loadState(getArguments());

        if (savedInstanceState != null) {
            loadState(savedInstanceState);
        }

        // Without a recipe nothing is bound: the layout stays unfilled and bookmarkButton stays
        // null.
        if (recipe != null) {

            try {
                // Falls back to the recipe's base servings when no custom count was restored; for
                // example, "4" gives servings 4. A non-numeric or empty value is ignored and
                // leaves servings at 0.
                if (servings == 0) {
                    servings = Integer.parseInt(recipe.getNumServings());
                }
            } catch (Exception e){}

            final View root = getView();

            bookmarkButton = root.findViewById(R.id.bookmarkImg);
            // Bookmarking can be disabled per recipe. A missing share URL makes the share button
            // INVISIBLE, so it still keeps its space.
            bookmarkButton.setVisibility(recipe.isBookmarkDisabled() ? View.GONE : View.VISIBLE);

            View shareButton = root.findViewById(R.id.shareImg);
            shareButton.setVisibility(TextUtils.isEmpty(recipe.getShareUrl()) ? View.INVISIBLE : View.VISIBLE);

            View shoppingListButton = root.findViewById(R.id.shoppingListImg);

            ImageView promoImg = root.findViewById(R.id.promoImg);

            Glide.with(getActivity())
                    .load(recipe.getImageUrl())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Credits appear only after the image has loaded and only when
                            // non-empty. Until then they stay hidden by the setup below.
                            root.findViewById(R.id.loadingImageLyt).setVisibility(View.GONE);
                            root.findViewById(R.id.recipeCreditsTV).setVisibility(TextUtils.isEmpty(recipe.getCredits()) ? View.GONE : View.VISIBLE);
                            return false;
                        }
                    })
                    .into(promoImg);

            final RecipeListActivity activity = (RecipeListActivity) getActivity();

            ((TextView) root.findViewById(R.id.recipeNameTV)).setText(recipe.getName());
            TextView recipeCreditsTV = root.findViewById(R.id.recipeCreditsTV);
            // Starts hidden and is revealed by the Glide success callback above.
            recipeCreditsTV.setVisibility(View.GONE);
            recipeCreditsTV.setText(recipe.getCredits());

            ingredientsLabel = root.findViewById(R.id.ingredientsLabelTV);
            ingredients = root.findViewById(R.id.ingredientsTV);
            updateIngredients();

            ((TextView) root.findViewById(R.id.instructionsLabelTV)).setText(recipe.getInstructionsLabel(getActivity()));
            ((TextView) root.findViewById(R.id.instructionsTV)).setText(recipe.getInstructions());

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share text is built for the current servings, so a count the user
                    // adjusted carries into the shared body.
                    String body = recipe.getShareText(getActivity(), servings);
                    String subject = recipe.getName() + " - Rezept";
                    AppUtils.shareText(getActivity(), "Rezept teilen", subject, body);

                    try {
                        MainApplication.getTracker().trackRecipeShared(recipe.getShareUrl(), getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            shoppingListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking errors are swallowed so the servings dialog still opens with the
                    // current recipe and count.
                    try {
                        String recipeId = "";
                        if (recipe != null) {
                            recipeId = recipe.getId() + "";
                        }
                        MainApplication.getTracker().trackShoppingListOpened(recipeId, getContext());
                    } catch (Exception e) {
                    }
                    ServingsDialog.show((RecipeListActivity) getActivity(), recipe, servings);
                }
            });

            root.findViewById(R.id.incNumServingsImg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No upper limit is applied. Each tap adds one serving and re-renders the
                    // ingredients.
                    servings += 1;
                    updateIngredients();
                }
            });

            root.findViewById(R.id.decNumServingsImg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    servings -= 1;
                    // Keeps the count at least 1 after a tap. From 1 the decrement gives 0 and
                    // Math.max restores 1; from an unset 0 it gives -1, which also becomes 1.
                    servings = Math.max(1, servings);

                    updateIngredients();
                }
            });

            bookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBookmark();
                }
            });

            updateBookmarkIcon();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment contributes items to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipe, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops the click listener and the field so the destroyed view is no longer referenced
        // from here.
        if (bookmarkButton != null) {
            bookmarkButton.setOnClickListener(null);
            bookmarkButton = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // If recipe is null, the resulting exception is swallowed and nothing is stored. super is
        // called afterwards in every case.
        try {
            outState.putString("recipe", recipe.json.toString());
            outState.putInt("customNumServings", servings);
        } catch (Exception e){
        }

        super.onSaveInstanceState(outState);
    }
}
