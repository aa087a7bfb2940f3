package ixnevel.data_greendao;

import android.content.Context;
import android.util.Log;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/ 
public class DaoMaster extends g.a.a.b_2 {
    /**
     * Raising this value triggers the upgrade path in the open helper on existing installs.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(g.a.a.h.a_2 db, boolean ifNotExists) {
        ShopItemDao.createTable(db, ifNotExists);
    }
    
    public static abstract class OpenHelper extends g.a.a.h.b_2 {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void o(g.a.a.h.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Runs only on a fresh database, so tables are created without IF NOT EXISTS.
            createAllTables(db, false);
        }
    }

    public DaoMaster(g.a.a.h.a_2 db) {
        super(db, SCHEMA_VERSION);
        // Registers the DAO config that every session clones.
        a(ShopItemDao.class);
    }
    
    public ShopItemSession createSession() {
		// Each session gets its own session-scoped identity cache.
		return new ShopItemSession(a, g.a.a.i.d_2.Session, c);
    }
    
}
