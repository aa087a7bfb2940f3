/*
 * Upgrades an existing database by applying versioned migrations. getMigrations builds the list
 * and sorts it by ascending version. onUpgrade then applies each entry whose version is above the
 * old schema version, so a migration's version is the schema version it brings the database to.
 */
package ixnevel.data_greendao;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MigrationOpenHelper extends DaoMaster.OpenHelper {

    /**
     * One schema step: migrate changes the tables, and getVersion tells onUpgrade whether that
     * step is still pending.
     */
    private interface Migration {

        Integer getVersion();

        void migrate(org.greenrobot.greendao.database.Database db);
    }

    public MigrationOpenHelper(Context context, String name) {
        super(context, name);
    }

    private List<Migration> getMigrations() {
        List<Migration> migrations = new ArrayList<>();

        // Sorting puts lower versions first, so later steps see the tables that earlier ones
        // built; a null version makes compareTo throw NullPointerException.
        Collections.sort(migrations, new Comparator<Migration>() {
            @Override
            public int compare(Migration o1, Migration o2) {
                return o1.getVersion().compareTo(o2.getVersion());
            }
        });
        return migrations;
    }


    // Runs every migration newer than the old schema version, in version order.
    @Override
    public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
        List<Migration> migrations = getMigrations();
        for (Migration migration : migrations) {
            // Only oldVersion is compared; newVersion plays no part in choosing migrations.
            if (oldVersion < migration.getVersion()) {
                migration.migrate(db);
            }
        }
    }
}
