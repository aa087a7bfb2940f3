/*
 * Creates and opens the local recipes.db database that holds the recipes table used for bookmarks.
 */
package app.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecipeDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "recipes.db";


    public RecipeDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }


    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase database) {
        // name is unique and not null, so a second row with the same name is rejected; bookmarked
        // is an integer flag.
        database.execSQL("create table if not exists recipes(_id integer primary key autoincrement, name text not null unique, image_url text not null, ingredients text not null, instructions text not null, bookmarked integer, promo_text text, share_url text, tip text, credits text,recipe_id text, num_persons text,prep_time text);");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only reruns the create statement, which does nothing when the table exists, so an
        // upgrade leaves the existing columns and rows unchanged.
        onCreate(database);
    }
}
