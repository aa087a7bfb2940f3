/*
 * Maps ShopItem objects to SHOP_ITEM rows for greenDAO. createTable builds the table and a
 * recipe/date index. The two bindValues methods write an entity into a statement, and readKey and
 * readEntity turn cursor columns back into a key or an object. updateKeyAfterInsert stores the new
 * row id in the entity. ItemTypeConverter handles the TYPE column in both directions.
 */
package ixnevel.data_greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;

import java.util.Date;

/**
 * DAO for the SHOP_ITEM table, keyed by the Long row id; the column order in Properties,
 * createTable, both bind methods and readEntity() must stay identical.
 */
public class ShopItemDao extends org.greenrobot.greendao.AbstractDao<ShopItem, Long> {

    public static final String TABLENAME = "SHOP_ITEM";
    /**
     * One converter per DAO; it keeps no state between calls.
     */
    private final ItemTypeConverter typeConverter = new ItemTypeConverter();

    /**
     * Properties of entity ShopItem.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument of each property is its column position, matching the bind index
         * minus one and the cursor offset in readEntity().
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * text must be set before insert: the column is NOT NULL and bindValues binds it without a
         * null check.
         */
        public final static Property Text = new Property(1, String.class, "text", false, "TEXT");
        public final static Property RecipeId = new Property(2, String.class, "recipeId", false, "RECIPE_ID");
        /**
         * A Date is kept as a long of epoch milliseconds, not as text.
         */
        public final static Property Date = new Property(3, Date.class, "date", false, "DATE");
        /**
         * crossed is written as 0 or 1 in an INTEGER column.
         */
        public final static Property Crossed = new Property(4, boolean.class, "crossed", false, "CROSSED");
        public final static Property NumPortions = new Property(5, int.class, "numPortions", false, "NUM_PORTIONS");
        public final static Property CategoryType = new Property(6, String.class, "categoryType", false, "CATEGORY_TYPE");
        public final static Property CategoryImage = new Property(7, String.class, "categoryImage", false, "CATEGORY_IMAGE");
        public final static Property CategoryIndex = new Property(8, int.class, "categoryIndex", false, "CATEGORY_INDEX");
        /**
         * Declared as String because the column holds the converted name, while the entity field
         * is an ItemType.
         */
        public final static Property Type = new Property(9, String.class, "type", false, "TYPE");
    }


    /**
     * ShopItemSession builds this with its own cloned config.
     */
    public ShopItemDao(org.greenrobot.greendao.internal.DaoConfig config, ShopItemSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, both statements do nothing when the table or index already
        // exists; with false, they fail instead.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SHOP_ITEM\" (" +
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
        
        // Orders RECIPE_ID ascending, then DATE descending, so rows with one recipe id are indexed
        // newest first.
        db.execSQL("CREATE INDEX " + constraint + "IDX_SHOP_ITEM_RECIPE_ID_DATE_DESC "
			+ "ON \"SHOP_ITEM\""
			+ " (\"RECIPE_ID\" ASC,\"DATE\" DESC);");
		
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ShopItem entity) {
        // Null fields are skipped below rather than bound, so without clearing, a reused statement
        // would keep the previous entity's value in that slot.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one-based, so each is the column position plus one; a null id
            // leaves _id NULL, and SQLite assigns a new row id.
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getText());
 
        String recipeId = entity.getRecipeId();
        if (recipeId != null) {
            stmt.bindString(3, recipeId);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            // A Date 1000 ms after the epoch is bound as 1000, and readEntity rebuilds it with new
            // Date(1000).
            stmt.bindLong(4, date.getTime());
        }
        // true binds 1 and false binds 0; reading treats any nonzero value as true.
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
            // The enum name is stored, e.g. RECIPE becomes "RECIPE".
            stmt.bindString(10, typeConverter.toDatabaseValue(type));
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, ShopItem entity) {
        // Uses the same mapping as the SQLiteStatement overload above, for greenDAO's statement
        // wrapper; a change to one must go into the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getText());
 
        String recipeId = entity.getRecipeId();
        if (recipeId != null) {
            stmt.bindString(3, recipeId);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, date.getTime());
        }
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
            stmt.bindString(10, typeConverter.toDatabaseValue(type));
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor row, so the key is column
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ShopItem readEntity(Cursor cursor, int offset) {
        // A null TEXT column is not checked here; only the nullable columns get an isNull test
        // before reading.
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
    public void readEntity(Cursor cursor, ShopItem entity, int offset) {
        // Fills an existing entity in place instead of creating one, using the same conversions as
        // the method above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setText(cursor.getString(offset + 1));
        entity.setRecipeId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setCrossed(cursor.getShort(offset + 4) != 0);
        entity.setNumPortions(cursor.getInt(offset + 5));
        entity.setCategoryType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCategoryImage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCategoryIndex(cursor.getInt(offset + 8));
        // A stored name that matches no ItemType constant makes valueOf throw
        // IllegalArgumentException, so renaming or removing a constant breaks reading rows that
        // use it.
        entity.setType(cursor.isNull(offset + 9) ? null : typeConverter.fromDatabaseValue(cursor.getString(offset + 9)));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ShopItem entity, long rowId) {
        // rowId is the id SQLite assigned on insert; writing it back makes getKey and hasKey see
        // the entity as stored.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ShopItem entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ShopItem entity) {
        // Unlike getKey, a null entity throws NullPointerException here.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
