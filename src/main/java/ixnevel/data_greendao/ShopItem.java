/*
 * Plain data holder for one SHOP_ITEM row, filled and read column by column by ShopItemDao.
 * Besides getters and setters it has predicates built on type, crossed and recipeId.
 */
package ixnevel.data_greendao;

import android.text.TextUtils;

import java.util.Date;

/**
 * Entity mapped to table "SHOP_ITEM".
 */
public class ShopItem {

    /**
     * Null until the row is inserted; ShopItemDao then writes the new row id here, and hasKey
     * tests it.
     */
    private Long id;
    /** Not-null value. */
    private String text;
    private String recipeId;
    /**
     * Stored as epoch milliseconds; together with recipeId it makes up the table's index, with
     * date descending.
     */
    private Date date;
    private boolean crossed;
    private int numPortions;
    private String categoryType;
    private String categoryImage;
    private int categoryIndex;
    /**
     * Saved as the constant's name; a null type is stored as NULL and reads back as null.
     */
    private ItemType type;

    public ShopItem() {
    }

    /**
     * Arguments follow the column order, which lets ShopItemDao.readEntity build an entity
     * straight from a cursor.
     */
    public ShopItem(Long id, String text, String recipeId, Date date, boolean crossed, int numPortions, String categoryType, String categoryImage, int categoryIndex, ItemType type) {
        this.id = id;
        this.text = text;
        this.recipeId = recipeId;
        this.date = date;
        this.crossed = crossed;
        this.numPortions = numPortions;
        this.categoryType = categoryType;
        this.categoryImage = categoryImage;
        this.categoryIndex = categoryIndex;
        this.type = type;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public boolean isCrossed() {
        return crossed;
    }

    public Date getDate() {
        return date;
    }

    public Long getId() {
        return id;
    }

    public int getNumPortions() {
        return numPortions;
    }

    public String getRecipeId() {
        return recipeId;
    }

    public String getText() {
        return text;
    }

    public ItemType getType() {
        return type;
    }

    public boolean isIngredientCategory() {
        return getType() == ItemType.INGREDIENT_CATEGORY;
    }

    /**
     * Returns the same value as isCrossed().
     */
    public boolean isCrossedItem() {
        return crossed;
    }

    /**
     * Calls equals on getType(), so a null type throws NullPointerException here, while the ==
     * checks in the other predicates just return false.
     */
    public boolean isIngredientLike() {
        return getType().equals(ItemType.INGREDIENT) || getType().equals(ItemType.OWN_SHOPPING_ITEM_INGREDIENT);
    }

    /**
     * True for both a null and an empty recipe id.
     */
    public boolean hasNoRecipeId() {
        return TextUtils.isEmpty(getRecipeId());
    }

    public boolean isOwnShoppingHeader() {
        return getType() == ItemType.OWN_SHOPPING_ITEM_HEADER;
    }

    public boolean isRecipe() {
        return getType() == ItemType.RECIPE;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public void setCrossed(boolean crossed) {
        this.crossed = crossed;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRecipeId(String recipeId) {
        this.recipeId = recipeId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setNumPortions(int numPortions) {
        this.numPortions = numPortions;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

}
