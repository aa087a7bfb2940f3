package ixnevel.data_greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import g.a.a.g_2;

import java.util.Date;

/**
 * DAO for the SHOP_ITEM table, keyed by the Long row id; the column order in Properties,
 * createTable, both bind methods and s() must stay identical.
 */
public class ShopItemDao extends g.a.a.a_2<ShopItem, Long> {

    public static final String TABLENAME = "SHOP_ITEM";
    private final ItemTypeConverter typeConverter = new ItemTypeConverter();

    /**
     * Properties of entity ShopItem.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument of each property is its column position, matching the bind index
         * minus one and the cursor offset in s().
         */
        public final static g_2 Id = new g_2(0, Long.class, "id", true, "_id");
        public final static g_2 Text = new g_2(1, String.class, "text", false, "TEXT");
        public final static g_2 RecipeId = new g_2(2, String.class, "recipeId", false, "RECIPE_ID");
        public final static g_2 Date = new g_2(3, Date.class, "date", false, "DATE");
        public final static g_2 Crossed = new g_2(4, boolean.class, "crossed", false, "CROSSED");
        public final static g_2 NumPortions = new g_2(5, int.class, "numPortions", false, "NUM_PORTIONS");
        public final static g_2 CategoryType = new g_2(6, String.class, "categoryType", false, "CATEGORY_TYPE");
        public final static g_2 CategoryImage = new g_2(7, String.class, "categoryImage", false, "CATEGORY_IMAGE");
        public final static g_2 CategoryIndex = new g_2(8, int.class, "categoryIndex", false, "CATEGORY_INDEX");
        public final static g_2 Type = new g_2(9, String.class, "type", false, "TYPE");
    }


    public ShopItemDao(g.a.a.j.a_2 config, ShopItemSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(g.a.a.h.a_2 db, boolean ifNotExists) {
        // With ifNotExists the table and index statements can be rerun on an existing database
        // without failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.d("CREATE TABLE " + constraint + "\"SHOP_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TEXT\" TEXT NOT NULL ," + // 1: text
                "\"RECIPE_ID\" TEXT," + // 2: recipeId
                "\"DATE\" INTEGER," + // 3: date
                "\"CROSSED\" INTEGER NOT NULL ," + // 4: crossed
                "\"NUM_PORTIONS\" INTEGER NOT NULL ," + // 5: numPortions
                "\"CATEGORY_TYPE\" TEXT," + // 6: categoryType
                "\"CATEGORY_IMAGE\" TEXT," + // 7: categoryImage
                "\"CATEGORY_INDEX\" INTEGER NOT NULL ," + // 8: categoryIndex
                "\"TYPE\" TEXT);"); // 9: type
        
        // The composite index serves lookups by recipe with the newest dates first.
        db.d("CREATE INDEX " + constraint + "IDX_SHOP_ITEM_RECIPE_ID_DATE_DESC "
			+ "ON \"SHOP_ITEM\""
			+ " (\"RECIPE_ID\" ASC,\"DATE\" DESC);");
		
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void c(SQLiteStatement stmt, ShopItem entity) {
        // Bindings are cleared first because null fields are skipped, so a reused statement would
        // otherwise keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves column 1 unbound, so SQLite assigns the next row id for the INTEGER
        // PRIMARY KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Text is bound without a null check; the column is NOT NULL, so the entity must always
        // carry text.
        stmt.bindString(2, entity.getText());
 
        String recipeId = entity.getRecipeId();
        if (recipeId != null) {
            stmt.bindString(3, recipeId);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            // Dates are stored as epoch milliseconds, for example 1000 ms after the epoch is
            // stored as 1000.
            stmt.bindLong(4, date.getTime());
        }
        // Booleans are stored as 1 or 0 because SQLite has no boolean type.
        stmt.bindLong(5, entity.isCrossed() ? 1L: 0L);
        stmt.bindLong(6, entity.getNumPortions());
 
        String categoryType = entity.getCategoryType();
        if (categoryType != null) {
            stmt.bindString(7, categoryType);
        }
 
        String categoryImage = entity.getCategoryImage();
        if (categoryImage != null) {
            stmt.bindString(8, categoryImage);
        }
        stmt.bindLong(9, entity.getCategoryIndex());
 
        ItemType type = entity.getType();
        if (type != null) {
            // The enum is stored by constant name, so renaming an ItemType constant breaks rows
            // already written.
            stmt.bindString(10, typeConverter.toDatabaseValue(type));
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void d(g.a.a.h.c_2 stmt, ShopItem entity) {
        // Same binding as the SQLiteStatement variant, through the wrapper statement type; both
        // must change together.
        stmt.a();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.h(1, id);
        }
        stmt.e(2, entity.getText());
 
        String recipeId = entity.getRecipeId();
        if (recipeId != null) {
            stmt.e(3, recipeId);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            stmt.h(4, date.getTime());
        }
        stmt.h(5, entity.isCrossed() ? 1L: 0L);
        stmt.h(6, entity.getNumPortions());
 
        String categoryType = entity.getCategoryType();
        if (categoryType != null) {
            stmt.e(7, categoryType);
        }
 
        String categoryImage = entity.getCategoryImage();
        if (categoryImage != null) {
            stmt.e(8, categoryImage);
        }
        stmt.h(9, entity.getCategoryIndex());
 
        ItemType type = entity.getType();
        if (type != null) {
            stmt.e(10, typeConverter.toDatabaseValue(type));
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long t(Cursor cursor, int offset) {
        // The key is read from the first column of the row, at position offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ShopItem s(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull because getLong and getInt return 0 for NULL
        // instead of null.
        ShopItem entity = new ShopItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // text
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // recipeId
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // date
            cursor.getShort(offset + 4) != 0, // crossed
            cursor.getInt(offset + 5), // numPortions
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // categoryType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // categoryImage
            cursor.getInt(offset + 8), // categoryIndex
            cursor.isNull(offset + 9) ? null : typeConverter.fromDatabaseValue(cursor.getString(offset + 9)) // type
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long u(ShopItem entity, long rowId) {
        // After insert the generated row id is written back so the entity can be updated or
        // deleted later.
        entity.setId(rowId);
        return rowId;
    }
    
}
