/*
 * Shows the shopping list stored in the greenDAO ShopItem table and lets the user cross items off,
 * open a recipe, delete a group, add their own items, share the list as text and switch between
 * grouping by recipe and by product category. Every change is written through shopItemDao and then
 * followed by refreshList, which re-queries the table and rebuilds the adapter's items for the
 * current sort mode. refreshList depends on the views, the adapter and the DAO set up in onCreate,
 * in that order. sortMode lives only in memory, so every new instance starts in recipe order. A
 * banner ad is placed in a frame whose height is collapsed when no ad is shown.
 */
package ixnevel.rezepte;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import grill.rezepte.bbq.R;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ixnevel.data_greendao.ItemType;
import ixnevel.data_greendao.ShopItem;
import ixnevel.data_greendao.ShopItemDao;
import ixnevel.data_greendao.ShopItemSession;
import ixnevel.rezepte.ads.AdManager;
import ixnevel.rezepte.dialogs.AddItemDialog;
import ixnevel.rezepte.dialogs.ShoppingItemDialog;
import ixnevel.rezepte.util.AppUtils;

public class ShoppingListActivity
        extends AppCompatActivity
        implements AddItemDialog.Callback, ShoppingItemDialog.Callback {

    /**
     * Sort mode codes; only their difference matters, and sortMode below begins in recipe order.
     */
    private static int sortByRecipes = 1;
    private static int sortByProductType = 2;
    /**
     * Given to the own-items header in the same constructor slot that product-type headers fill
     * with the category type.
     */
    private static String ownItemsTag = "1ownitems";
    private int sortMode = sortByRecipes;
    private ShoppingListAdapter adapter;
    private ShopItemDao shopItemDao;
    private Query<ShopItem> currentQuery;
    private View emptyShoppingList;
    private View filledShoppingList;
    private AdView bannerView;
    private AdRequest bannerAdRequest;

    /**
     * Only ingredient-like rows toggle their crossed flag. The change is saved first and then the
     * whole list is re-queried, so the row moves to its new place in the ordering.
     */
    ShoppingListAdapter.OnCrossedListener onCrossedListener = new ShoppingListAdapter.OnCrossedListener() {
        @Override
        public void onCrossedClick(int position) {
            ShopItem item = adapter.getItem(position);
            if (item.isIngredientLike()) {
                // invertValue
                item.setCrossed(!item.isCrossedItem());
                shopItemDao.update(item);
                refreshList();
            }
        }
    };

    ShoppingListAdapter.OnRecipeClickListener onRecipeClickListener = new ShoppingListAdapter.OnRecipeClickListener() {
        @Override
        public void onRecipeClick(int position) {
            // Only rows of type RECIPE react; the row's recipe ID, text and portion count are
            // passed on to open that recipe.
            ShopItem item = adapter.getItem(position);
            if (item.getType().equals(ItemType.RECIPE)) {
                RecipeListActivity.startWithUrl(
                        ShoppingListActivity.this,
                        item.getRecipeId(),
                        item.getText(), item.getNumPortions(),
                        true
                );
            }
        }
    };

    ShoppingListAdapter.OnItemEditListener onItemEditListener = new ShoppingListAdapter.OnItemEditListener() {
        @Override
        public void onItemEdit(int position) {

            // The dialog is told whether the tapped row's group already has crossed items; the
            // group is the recipe in recipe mode and the category in product mode. The dialog
            // reports back through removeItems.
            ShopItem item = adapter.getItem(position);
            final boolean hasCrossedItems = hasCrossedItems(
                    item.getRecipeId(), item.getCategoryType());

            ShoppingItemDialog.show(ShoppingListActivity.this,
                    item.getRecipeId(),
                    item.getCategoryType(), hasCrossedItems);
        }
    };

    ShoppingListAdapter.OnItemLongClickListener onItemLongClickListener = new ShoppingListAdapter.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(int position) {
            ShopItem item = adapter.getItem(position);
            item.getType().equals(ItemType.RECIPE);
        }
    };

    /**
     * Adds a user-typed item under the own-items section, inserting that section's header first if
     * the table has none, so at most one header is created here. The header gets a fixed date in
     * the future, and both sort orders put newer dates first within equal keys. That keeps the
     * header ahead of the own items, which share its empty recipe ID and start uncrossed. A
     * tracking failure is swallowed so it cannot undo the insert.
     */
    private void addOwnItem(String text) {
        // check if own items section exists
        long numOwnItemHeaders = shopItemDao.queryBuilder()
                .where(ShopItemDao.Properties.Type.eq(ItemType.OWN_SHOPPING_ITEM_HEADER))
                .list().size();

        if (numOwnItemHeaders == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Calendar.MONTH, 10);
            calendar.set(Calendar.YEAR, 2030);
            Date date = calendar.getTime();

            // add header
            ShopItem ownItemHeader = new ShopItem(
                    null,
                    getString(R.string.shopping_list_header_own_items),
                    "",
                    date, false, 0, ownItemsTag, "", 0,
                    ItemType.OWN_SHOPPING_ITEM_HEADER);
            shopItemDao.insert(ownItemHeader);
        }

        ShopItem shopItem = new ShopItem(
                null,
                text,
                "",
                new Date(),
                false, 0,
                getString(R.string.shopping_list_header_own_items), "", 0,
                ItemType.OWN_SHOPPING_ITEM_INGREDIENT
        );
        shopItemDao.insert(shopItem);

        Toast.makeText(this, R.string.shopping_list_toast_added, Toast.LENGTH_SHORT).show();
        refreshList();
        try {
            MainApplication.getInstance().trackItemAdded(getApplicationContext());
        } catch (Exception ex) {
        }
    }

    /**
     * The group being checked depends on the sort mode: rows with the same recipe ID in recipe
     * mode, or rows with the same category type in product mode. It returns true if at least one
     * of them is crossed.
     */
    private boolean hasCrossedItems(String recipeId, String categoryType) {
        boolean hasCrossedItems = false;
        if (isSortByRecipes()) {
            List<ShopItem> items = shopItemDao.queryBuilder()
                    .where(ShopItemDao.Properties.RecipeId.eq(recipeId))
                    .where(ShopItemDao.Properties.Crossed.eq(true))
                    .build().list();


            hasCrossedItems = items.size() > 0;
        } else if (isSortByProductType()) {
            List<ShopItem> items = shopItemDao.queryBuilder()
                    .where(ShopItemDao.Properties.CategoryType.eq(categoryType))
                    .where(ShopItemDao.Properties.Crossed.eq(true))
                    .build().list();
            hasCrossedItems = items.size() > 0;
        }
        return hasCrossedItems;
    }

    /**
     * Deletes the chosen group, keyed as in hasCrossedItems, or only its crossed rows when
     * hasCrossed is true. A second pass, keyed on recipe ID in both modes, removes the last row
     * left for that recipe. For example, a recipe row with three crossed ingredients loses the
     * ingredients first, and then its lone remaining row goes too. The list is refreshed after the
     * toast and the tracking call.
     */
    @Override
    public void removeItems(String recipeId, String categoryType, boolean hasCrossed) {
        QueryBuilder<ShopItem> builder = shopItemDao.queryBuilder();
        if (isSortByRecipes()) {
            builder = builder.where(ShopItemDao.Properties.RecipeId.eq(recipeId));
        } else if (isSortByProductType()) {
            builder = builder.where(ShopItemDao.Properties.CategoryType.eq(categoryType));
        }
        if (hasCrossed) {
            builder = builder.where(ShopItemDao.Properties.Crossed.eq(true));
        }
        builder.buildDelete().executeDeleteWithoutDetachingEntities();

        QueryBuilder<ShopItem> q = shopItemDao.queryBuilder()
                .where(ShopItemDao.Properties.RecipeId.eq(recipeId));
        if (q.build().list().size() == 1) {
            q.buildDelete().executeDeleteWithoutDetachingEntities();
        }
        Toast.makeText(this, R.string.shopping_list_toast_deleted, Toast.LENGTH_SHORT).show();
        try {
            MainApplication.getInstance().trackItemRemoved(getSortModeName(), hasCrossed, getApplicationContext());
        } catch (Exception ex) {
        }
        refreshList();
    }

    /**
     * Static so other screens can ask; it loads every row to count them and returns false when the
     * application has no shop item session.
     */
    public static boolean hasAnyItems() {
        ShopItemSession shopItemSession = MainApplication.getInstance().getShopItemSession();

        if (shopItemSession != null) {
            ShopItemDao shopItemDao = shopItemSession.getShopItemDao();
            long count = shopItemDao.queryBuilder().list().size();
            return count > 0;
        }
        return false;
    }

    private boolean isSortByRecipes() {
        return sortMode == sortByRecipes;
    }

    private boolean isSortByProductType() {
        return sortMode == sortByProductType;
    }

    /**
     * Switches between the empty and filled layouts, then re-queries in the order of the current
     * mode. Each query groups by recipe ID or category index, puts uncrossed rows before crossed
     * ones, and lists newer rows first. When the table is empty it returns before touching the
     * adapter, so any old items remain in the adapter but are hidden with the filled layout.
     */
    private void refreshList() {
        boolean shoppingListFilled = hasAnyItems();

        filledShoppingList.setVisibility(shoppingListFilled ? View.VISIBLE : View.GONE);
        emptyShoppingList.setVisibility(!shoppingListFilled ? View.VISIBLE : View.GONE);

        if (!shoppingListFilled) {
            // nothing to do
            return;
        }

        if (sortMode == sortByRecipes) {

            currentQuery = shopItemDao.queryBuilder()
                    .orderAsc(ShopItemDao.Properties.RecipeId)
                    .orderAsc(ShopItemDao.Properties.Crossed)
                    .orderDesc(ShopItemDao.Properties.Date)
                    .build();

            loadRecipeList();
        } else if (sortMode == sortByProductType) {

            currentQuery = shopItemDao.queryBuilder()
                    .orderAsc(ShopItemDao.Properties.CategoryIndex)
                    .orderAsc(ShopItemDao.Properties.Crossed)
                    .orderDesc(ShopItemDao.Properties.Date)
                    .build();

            loadProductTypeList();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Destroys any previous ad view and collapses the container to zero height, so no blank strip
     * remains if no new ad is added.
     */
    private void clearBanner() {
        FrameLayout adContainerView = findViewById(R.id.frame_layout_banner);
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
            bannerView.destroy();
        }
        adContainerView.removeAllViews();
        adContainerView.getLayoutParams().height = 0;
    }

    /**
     * Builds the product-type view: recipe rows, own-items headers and texts ending in ":" are
     * dropped. A generated INGREDIENT_CATEGORY header is inserted before each run of rows with the
     * same category type; these headers are never inserted into the database. For example,
     * categories A, A, B become header A, A, A, header B, B. A dropped row resets lastSectionName,
     * so the next kept row always gets a fresh header even if its category repeats. Rows with a
     * null category type get no header.
     */
    private void loadProductTypeList() {
        List<ShopItem> items = currentQuery.list();

        String lastSectionName = "";

        List<ShopItem> shopItemList = new ArrayList<ShopItem>();
        for (ShopItem item : items) {
            if (item.isRecipe() || item.isOwnShoppingHeader() || item.getText().endsWith(":")) {
                lastSectionName = null;
                continue;
            }
            if (item.getCategoryType() != null && !item.getCategoryType().equals(lastSectionName)) {
                ShopItem headerItem = new ShopItem(
                        null,
                        item.getCategoryType(),
                        item.getRecipeId(),
                        new Date(),
                        false,
                        0,
                        item.getCategoryType(),
                        "",
                        item.getCategoryIndex(),
                        ItemType.INGREDIENT_CATEGORY
                );

                shopItemList.add(headerItem);
            }
            shopItemList.add(item);
            lastSectionName = item.getCategoryType();
        }

        adapter.setItems(shopItemList);
    }

    /**
     * Keeps the query order and drops only rows whose text ends in ":".
     */
    private void loadRecipeList() {
        List<ShopItem> items = currentQuery.list();
        List<ShopItem> shopItemList = new ArrayList<ShopItem>();
        for (ShopItem item : items) {
            if (item.getText().endsWith(":")) {
                continue;
            }
            shopItemList.add(item);
        }
        adapter.setItems(shopItemList);
    }

    /**
     * Name used for tracking; any mode other than recipe order reports as product type.
     */
    public String getSortModeName() {
        if (sortMode == sortByRecipes) {
            return "SORT_BY_RECIPES";
        } else {
            return "SORT_BY_PRODUCT_TYPE";
        }
    }

    @Override
    public void onItemAdded(String name) {
        addOwnItem(name);
    }

    public boolean isLocaleEnGb() {
        return AppUtils.getRegion(this) == AppUtils.Region.EN_GB;
    }

    /**
     * A one-column grid whose span lookup always returns 1, so rows stack like a plain vertical
     * list.
     */
    protected void setupRecyclerView() {

        RecyclerView recyclerView = findViewById(R.id.recyclerViewNotes);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ShoppingListAdapter(
                onCrossedListener,
                onRecipeClickListener,
                onItemEditListener,
                onItemLongClickListener,
                isLocaleEnGb(),
                this);

        recyclerView.setAdapter(adapter);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
    }

    /**
     * Clearing first keeps repeated calls from stacking ad views. The container's height is set
     * from the ad size, converted from dp to pixels, before loading, so space is reserved while
     * the ad arrives.
     */
    void loadBannerAd() {
        clearBanner();
        if (AppUtils.areAdsEnabled(this) && AppUtils.shouldLimitAds()) {
            FrameLayout adContainerView = findViewById(R.id.frame_layout_banner);

            String bannerAdUnitId = AdManager.getInstance().getShoppingListBannerAdUnitId();
            AdSize adSize = AdManager.getInstance().getBannerAdSize(this);
            adContainerView.getLayoutParams().height =
                    AppUtils.dpToPixels(this, adSize.getHeight());

            // Create the new AdView.
            bannerView = new AdView(getApplicationContext());
            bannerView.setId(R.id.adView);
            bannerView.setAdUnitId(bannerAdUnitId);
            bannerView.setAdSize(adSize);
            adContainerView.addView(bannerView);

            // Initiate a generic request to load it with an ad.
            bannerAdRequest = AppUtils.buildAdRequest();
            bannerView.loadAd(bannerAdRequest);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views and the adapter must exist, and the DAO must be fetched, before refreshList runs,
        // since it uses all of them.
        setContentView(R.layout.activity_shopping);

        filledShoppingList = findViewById(R.id.filledShoppingList);
        emptyShoppingList = findViewById(R.id.emptyShoppingList);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.shopping_list_activity_title);

        setupRecyclerView();
        loadBannerAd();

        MainApplication app = (MainApplication) getApplication();
        shopItemDao = app.getShopItemSession().getShopItemDao();

        refreshList();

        // analytics
        try {
            MainApplication.getInstance().trackShoppingListOpened(getApplicationContext());
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_shopping_list, menu);

        // en-GB users never see the sort toggle, so they stay in recipe order.
        if (isLocaleEnGb()) {
            menu.findItem(R.id.menu_sort_mode).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        // Releases the ad view and empties its container before the activity is torn down.
        FrameLayout adContainerView = findViewById(R.id.frame_layout_banner);
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        adContainerView.removeAllViews();
        bannerAdRequest = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_add_item:
                AddItemDialog.show(this);
                break;
            case R.id.menu_share:
                // The shared text is built from the adapter's current rows, so it follows the
                // active sort mode, including generated category headers. Recipe, category and
                // own-items header rows become "# " headings, uncrossed items become " - " lines,
                // and crossed items are left out.
                Toast.makeText(this, R.string.shoppinglist_share_loading, Toast.LENGTH_LONG).show();
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.shoppinglist_share_header));
                for (ShopItem shopItem : adapter.getItems()) {
                    if (shopItem.isRecipe() || shopItem.isIngredientCategory() || shopItem.isOwnShoppingHeader())
                        sb.append("\n# " + shopItem.getText() + "\n");
                    else if (!shopItem.isCrossedItem()) {
                        sb.append(" - " + shopItem.getText() + "\n");
                    }
                }
                sb.append("\nhttps://app.example\n");
                String message = sb.toString();
                String subject = getString(R.string.shoppinglist_share_subject);
                final String shareTitle = getString(R.string.shoppinglist_share_dialog_title);

                try {
                    MainApplication.getInstance().trackShare(getApplicationContext());
                } catch (Exception ex) {
                }

                AppUtils.shareText(this, shareTitle, subject, message);
                break;
            case R.id.menu_sort_mode:
                // Flips between the two modes, announces the new one, tracks it and rebuilds the
                // list in the new order.
                if (sortMode == sortByRecipes) {
                    sortMode = sortByProductType;
                    Toast.makeText(this, R.string.shoppinglist_sort_order_product_types, Toast.LENGTH_SHORT).show();
                } else {
                    sortMode = sortByRecipes;
                    Toast.makeText(this, R.string.shoppinglist_sort_order_recipe, Toast.LENGTH_SHORT).show();
                }
                try {
                    MainApplication.getInstance().trackSortChanged(getSortModeName(), getApplicationContext());
                } catch (Exception ex) {
                }
                refreshList();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
