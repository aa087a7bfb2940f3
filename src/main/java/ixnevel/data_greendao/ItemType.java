/*
 * Kinds of entry a ShopItem can be, stored by name in SHOP_ITEM.TYPE.
 */
package ixnevel.data_greendao;

public enum ItemType {

    INGREDIENT,
    RECIPE,
    OWN_SHOPPING_ITEM_INGREDIENT,
    OWN_SHOPPING_ITEM_HEADER,
    INGREDIENT_CATEGORY
}
