/*
 * Stores bookmarked recipes as rows of the recipes table and answers queries about them. Each
 * static operation builds its own helper, opens the database readable or writable, runs one
 * statement, then closes the helper, so no connection is kept between calls. Failures are caught
 * and printed, and the operation falls back to a default: an empty or partial list, false, or
 * nothing.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import grill.rezepte.bbq.R;

import java.util.ArrayList;
import java.util.List;

public class BookmarkHelper {
    private static String[] COLUMNS = {"_id", "name", "image_url", "ingredients", "instructions", "promo_text", "share_url", "tip", "credits", "recipe_id", "num_persons", "prep_time"};
    /**
     * Set only by openReadable or openWritable; every query goes through it, so one of them must
     * run first.
     */
    private SQLiteDatabase database;
    private RecipeDbHelper helper;


    public BookmarkHelper(Context context) {
        this.helper = new RecipeDbHelper(context);
    }

    /**
     * Deletes every row whose recipe_id matches, since that column is not unique; the confirmation
     * toast is shown even when no row was removed.
     */
    public static void removeBookmark(Context context, Recipe recipe) {
        try {

            BookmarkHelper bookmarkHelper = new BookmarkHelper(context);
            bookmarkHelper.openWritable();
            bookmarkHelper.database.delete("recipes", "recipe_id=?", new String[]{"" + recipe.getRecipeId()});
            bookmarkHelper.close();
            try {
                Toast.makeText(context, context.getString(R.string.message_unbookmarked), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<String> getBookmarkedRecipeIds(Context context) {
        List<String> list = new ArrayList<>();
        try {
            BookmarkHelper bookmarkHelper = new BookmarkHelper(context);
            bookmarkHelper.openReadable();
            // Newest bookmarks come first because _id autoincrements and is sorted descending.
            Cursor cursor = bookmarkHelper.database.query("recipes", new String[]{"recipe_id"}, null, null, null, null, "_id DESC");
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
            bookmarkHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void close() {
        this.helper.close();
    }

    public static boolean hasBookmarks(Context context) {
        try {
            BookmarkHelper bookmarkHelper = new BookmarkHelper(context);
            bookmarkHelper.openReadable();
            // Matches only rows whose bookmarked column is 1, the value addBookmark stores for
            // true.
            Cursor cursor = bookmarkHelper.database.query("recipes", new String[]{"_id"}, "bookmarked=?", new String[]{"1"}, null, null, null);
            boolean found = cursor.moveToFirst();
            cursor.close();
            bookmarkHelper.close();
            return found;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Returns true only when the insert produced a row; insert returns -1 when a constraint fails,
     * for example a second recipe with the same name or a null name, image URL, ingredients or
     * instructions.
     */
    public static boolean addBookmark(Context context, Recipe recipe) {
        try {
            BookmarkHelper bookmarkHelper = new BookmarkHelper(context);
            bookmarkHelper.openWritable();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", recipe.getName());
            contentValues.put("image_url", recipe.getImageUrl());
            contentValues.put("ingredients", recipe.getIngredients());
            contentValues.put("instructions", recipe.getInstructions());
            contentValues.put("promo_text", recipe.getPromoText());
            contentValues.put("share_url", recipe.getShareUrl());
            contentValues.put("bookmarked", true);
            contentValues.put("tip", recipe.getTip());
            contentValues.put("credits", recipe.getCredits());
            contentValues.put("recipe_id", recipe.getRecipeId());
            contentValues.put("num_persons", recipe.getNumPersons());
            contentValues.put("prep_time", recipe.getPrepTime());
            long rowId = bookmarkHelper.database.insert("recipes", null, contentValues);
            // The row id is written back even when it is -1, so the recipe's id then marks a
            // failed insert.
            recipe.setId(rowId);
            bookmarkHelper.close();
            if (rowId != -1) {
                // Toast failures are caught separately, so a saved bookmark still returns true.
                try {
                    Toast.makeText(context, context.getString(R.string.message_bookmarked), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void openReadable() throws SQLException {
        this.database = this.helper.getReadableDatabase();
    }

    public void openWritable() throws SQLException {
        this.database = this.helper.getWritableDatabase();
    }

}
