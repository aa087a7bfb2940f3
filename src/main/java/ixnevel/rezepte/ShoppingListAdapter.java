/*
 * Binds a list of ShopItem rows to one layout and routes taps by row kind to four listener
 * interfaces that the owning screen supplies. The list is held by reference: getItems returns the
 * live list, and setItems swaps it without notifying RecyclerView, so the caller has to notify the
 * adapter afterwards. The click handlers look up the row by adapter position in the same list the
 * binder used. Each listener is called without a null check, so each one must be provided.
 */
package ixnevel.rezepte;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import grill.rezepte.bbq.R;

import java.util.ArrayList;
import java.util.List;

import ixnevel.data_greendao.ShopItem;

/**
 * One row layout for every item type: recipe rows and headers show bold on a tinted background
 * with an edit button, ingredient and own items can be crossed.
 */
public class ShoppingListAdapter extends RecyclerView.Adapter<ShoppingListAdapter.ShopItemViewHolder> {

    public interface OnCrossedListener {
        void onCrossedClick(int position);
    }

    public interface OnRecipeClickListener {
        void onRecipeClick(int position);
    }

    public interface OnItemEditListener {
        void onItemEdit(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    private final OnCrossedListener crossedListener;
    private final OnRecipeClickListener recipeClickListener;
    private final OnItemEditListener itemEditListener;
    private final OnItemLongClickListener itemLongClickListener;
    private final Context context;
    /**
     * Starts empty, so getItemCount is 0 until setItems supplies a list.
     */
    private List<ShopItem> items = new ArrayList<>();

    public ShoppingListAdapter(OnCrossedListener crossedListener, OnRecipeClickListener recipeClickListener,
                               OnItemEditListener itemEditListener, OnItemLongClickListener itemLongClickListener,
                               boolean enGb, Context context) {
        this.crossedListener = crossedListener;
        this.recipeClickListener = recipeClickListener;
        this.itemEditListener = itemEditListener;
        this.itemLongClickListener = itemLongClickListener;
        this.context = context;
    }

    public ShopItem getItem(int position) {
        return items.get(position);
    }

    public List<ShopItem> getItems() {
        return items;
    }

    public void setItems(List<ShopItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ShopItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_list_item, parent, false);
        return new ShopItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShopItemViewHolder holder, int position) {
        ShopItem item = items.get(position);
        // Recipe rows, ingredient categories and own-items headers share the header look.
        boolean header = item.isRecipe() || item.isIngredientCategory() || item.isOwnShoppingHeader();

        // Every visual property is set in both branches because recycled views keep whatever a
        // previous row set.
        holder.itemView.setBackgroundColor(header ? 0xFFFFE0B2 : Color.WHITE);
        holder.text.setText(item.getText());
        holder.text.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
        holder.editButton.setVisibility(header ? View.VISIBLE : View.GONE);

        holder.portions.setVisibility(item.isRecipe() ? View.VISIBLE : View.GONE);
        // The text is set even when the view is hidden, so getNumPortions is read for every row.
        holder.portions.setText(context.getString(R.string.servings_count, item.getNumPortions()));

        // Headers are never struck through, even when their crossed flag is set.
        boolean crossed = !header && item.isCrossedItem();
        // Only the strike-through bit is added or cleared; the other paint flags stay as they
        // were.
        holder.text.setPaintFlags(crossed
                ? holder.text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
                : holder.text.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.text.setTextColor(crossed ? Color.GRAY : 0xFF212121);

        // An image appears only for ingredient categories that have an image URL; every other row
        // hides the view.
        if (item.isIngredientCategory() && !TextUtils.isEmpty(item.getCategoryImage())) {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getCategoryImage()).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }
    }

    class ShopItemViewHolder extends RecyclerView.ViewHolder {

        TextView text;
        TextView portions;
        ImageView image;
        View editButton;

        ShopItemViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.shopItemTxt);
            portions = itemView.findViewById(R.id.shopItemPortionsTxt);
            image = itemView.findViewById(R.id.shopItemImg);
            editButton = itemView.findViewById(R.id.shopItemEditBtn);

            // Recipe rows open the recipe; every other row goes to the crossed listener, which
            // only acts on ingredient-like rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION occurs while the row is being removed or the adapter is
                    // updating, and the tap is then ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (items.get(position).isRecipe()) {
                        recipeClickListener.onRecipeClick(position);
                    } else {
                        crossedListener.onCrossedClick(position);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        itemLongClickListener.onItemLongClick(getAdapterPosition());
                    }
                    // Returning true consumes the long press even at NO_POSITION, so no normal
                    // click follows it.
                    return true;
                }
            });
            // The edit button is visible only on header rows, so this listener fires only for
            // them.
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        itemEditListener.onItemEdit(getAdapterPosition());
                    }
                }
            });
        }
    }
}
