/*
 * Sets up the SHOP_ITEM schema at version 1 and hands out sessions over it. The constructor
 * registers ShopItemDao so that its config lands in daoConfigMap, which every session method
 * passes on to ShopItemSession. OpenHelper builds the table on a fresh database through
 * createAllTables.
 */
package ixnevel.data_greendao;

import android.content.Context;
import android.util.Log;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/ 
public class DaoMaster extends org.greenrobot.greendao.AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // onCreate passes false because on a new database the table cannot exist yet, so no IF NOT
        // EXISTS guard is needed.
        ShopItemDao.createTable(db, ifNotExists);
    }
    
    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, SCHEMA_VERSION);
        // Without this registration daoConfigMap has no ShopItemDao entry, and the session
        // constructor's lookup gets null.
        registerDaoClass(ShopItemDao.class);
    }
    
    public ShopItemSession createSession() {
		// Gives the same result as newSession(), with a Session identity scope.
		return new ShopItemSession(db, org.greenrobot.greendao.identityscope.IdentityScopeType.Session, daoConfigMap);
    }

    public ShopItemSession newSession() {
        return new ShopItemSession(db, org.greenrobot.greendao.identityscope.IdentityScopeType.Session, daoConfigMap);
    }

    public ShopItemSession newSession(org.greenrobot.greendao.identityscope.IdentityScopeType type) {
        return new ShopItemSession(db, type, daoConfigMap);
    }
    
}
