/*
 * Shows a grid of category tiles followed by one footer view, loading each tile's image with Glide
 * and opening a store listing, a website or a recipe list when a tile is tapped. The adapter
 * reports one more item than there are categories, and that extra last position maps to the footer
 * everywhere (view type, binding, premium check). Each category becomes a large or small tile
 * depending on its big-tile flag. The context is captured in onCreateViewHolder and then used by
 * binding and click handling, so holders must be created before they are bound, which RecyclerView
 * does.
 */
package ixnevel.rezepte;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import grill.rezepte.bbq.R;

import java.util.ArrayList;
import java.util.List;

import app.model.CategoryConfig;
import ixnevel.rezepte.util.AppUtils;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; the values
     * only need to differ from each other.
     */
    private static int TYPE_LARGE = 2;
    private static int TYPE_SMALL = 3;
    private static int TYPE_FOOTER = 4;

    List<CategoryConfig> categories;

    View headerView;
    View footerView;
    View bottomLeftView;
    View bottomRightView;
    private Context context;

    public CategoryAdapter(View headerView, View footerView, View bottomLeftView, View bottomRightView, ArrayList<CategoryConfig> categories) {
        this.headerView = headerView;
        this.footerView = footerView;
        this.bottomLeftView = bottomLeftView;
        this.bottomRightView = bottomRightView;
        this.categories = categories;
    }

    /**
     * Turns an image URL into a bundled drawable ID from its file name without extension, first as
     * is and then with the "rkfree_" prefix, e.g. ".../img/steak.jpg" tries "steak" and then
     * "rkfree_steak". It returns 0 when neither exists, and also when the name has no '.', because
     * substring(0, -1) throws and the exception is swallowed; a null URL ends the same way.
     */
    private int resolveDrawableId(String url) {

        try {
            String name = url.substring(url.lastIndexOf('/') + 1);
            name = name.substring(0, name.lastIndexOf('.'));

            int id = context.getResources().getIdentifier(name, "drawable", AppUtils.getAppPackageName(context));
            if (id != 0) {
                return id;
            }
            name = "rkfree_" + name;
            id = context.getResources().getIdentifier(name, "drawable", AppUtils.getAppPackageName(context));
            if (id != 0) {
                return id;
            }
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * The footer sits exactly one past the last category, e.g. with 5 categories position 5 is the
     * footer and 0 to 4 are tiles.
     */
    private boolean isFooterPosition(int position) {
        return categories != null && categories.size() == position;
    }

    private CategoryConfig getCategory(int position) {
        return categories.get(position);
    }

    /**
     * True for the footer and for big tiles; the footer check must come first, because getCategory
     * on the footer position would be out of range.
     */
    public boolean isPremiumPosition(int position) {
        return isFooterPosition(position) || getCategory(position).isBigTile();
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {

        // The footer view comes fully built from the constructor, so there is nothing to bind.
        if (isFooterPosition(position)) {
            return;
        }
        // Reads the holder's current adapter position rather than the position argument.
        final CategoryConfig categoryData = getCategory(holder.getAdapterPosition());

        final int resId = resolveDrawableId(categoryData.getImageUrl());

        final RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .priority(Priority.HIGH);

        // A bundled drawable is loaded by resource ID when one matches the URL's file name;
        // otherwise the URL itself is loaded. In both branches the loading overlay is hidden only
        // on success, so it stays visible after a failed load. Returning false lets Glide go on to
        // deliver the result to the ImageView.
        if (resId != 0) {
            Glide.with(context)
                    .load(resId)
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.loadingLayout.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.imageView);
        } else {
            Glide.with(context)
                    .load(categoryData.getImageUrl())
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.loadingLayout.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.imageView);
        }
        holder.titleView.setText(categoryData.getTitle());
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for later use by resolveDrawableId, the Glide calls and the click handler.
        context = parent.getContext();
        // The footer reuses the single view passed to the constructor, with no inflation and no
        // click listener.
        if (viewType == TYPE_FOOTER) {
            return new CategoryViewHolder(footerView);
        }

        View listItem = null;
        if (viewType == TYPE_LARGE) {
            listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_grid_item, parent, false);
        } else if (viewType == TYPE_SMALL) {
            listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_grid_item_small, parent, false);
        }
        final CategoryViewHolder viewHolder = new CategoryViewHolder(listItem);

        listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition returns a negative value when the holder is no longer
                // attached to a position, e.g. during removal; in that case the click is ignored.
                if (categories == null || categories.size() < 0 || viewHolder.getAdapterPosition() < 0) {
                    return;
                }
                CategoryConfig item = getCategory(viewHolder.getAdapterPosition());

                // The tile's kind decides the action: a store app opens the listing for the
                // package held in optionalVar, and a website opens optionalVar as a URL. Any
                // exception from opening or logging is swallowed, so a failed open shows no toast
                // and logs nothing. Dish types, or tiles with an empty optionalVar, open the
                // recipe list. A tile of another kind with a non-empty optionalVar does nothing.
                if (item.isPlaystoreApp()) {
                    if (!TextUtils.isEmpty(item.getOptionalVar())) {
                        try {
                            AppUtils.openStoreListing(item.getOptionalVar(), context, AppUtils.getAppPackageName(context));
                            // analytics
                            Toast.makeText(context, context.getString(R.string.message_open_market), Toast.LENGTH_SHORT).show();
                            MainApplication.getInstance().logPromoClick("promo_inside_home", item.getType(),
                                    item.getOptionalVar(), context
                            );
                        } catch (Exception ex) {
                        }
                    }
                } else if (item.isWebsite()) {
                    if (!TextUtils.isEmpty(item.getOptionalVar())) {
                        try {
                            AppUtils.openUrl(context, item.getOptionalVar());
                            // analytics
                            Toast.makeText(context, context.getString(R.string.message_open_website), Toast.LENGTH_SHORT).show();
                            MainApplication.getInstance().logPromoClick("promo_inside_home", item.getType(),
                                    item.getOptionalVar(), context
                            );
                        } catch (Exception ex) {
                        }
                    }
                } else if (item.isDishType() || TextUtils.isEmpty(item.getOptionalVar())) {
                    RecipeListActivity.startWithUrlAndTitle(context, item.getRecipesUrl(), item.getTitle());
                }
            }
        });

        return viewHolder;

    }

    @Override
    public int getItemCount() {
        return categories.size() + 1; // one extra position for the footer view
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        // Tiles flagged as big get the large layout; all others get the small one.
        return getCategory(position).isBigTile() ? TYPE_LARGE : TYPE_SMALL;
    }

    /**
     * Replaces the list reference and redraws everything, the footer included, since its position
     * shifts with the list size.
     */
    public void updateCategories(List<CategoryConfig> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    /**
     * Holds the three views that binding fills. For the footer view these lookups may find
     * nothing, which is harmless because footer positions are never bound.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView imageView;
        public LinearLayout loadingLayout;

        public CategoryViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.categoryImg);
            titleView = view.findViewById(R.id.categoryTitleTxt);
            loadingLayout = view.findViewById(R.id.loadingImageLyt);
        }
    }
}
