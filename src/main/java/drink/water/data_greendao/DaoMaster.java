/*
 * Ties the three greenDAO table classes into one schema at version 4. createAllTables issues each
 * table's DDL, and OpenHelper.onCreate runs it on a fresh database. The DaoMaster constructor
 * registers the same three DAO classes, so newSession can hand their configs to a DaoSession. The
 * number 4 appears in both the helper and the constructor and has to stay equal in both.
 */
package drink.water.data_greendao;

import android.content.Context;
import android.util.Log;

public class DaoMaster extends org.greenrobot.greendao.AbstractDaoMaster {
    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The ifNotExists flag passes straight through. With false, calling this on a database
        // that already has these tables fails on the first CREATE TABLE.
        WeightEventDao.createTable(db, ifNotExists);
        DrinkTypeDao.createTable(db, ifNotExists);
        DrinkEventDao.createTable(db, ifNotExists);
    }
    
    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            // DatabaseOpenHelper compares version 4 with the version stored in the database to
            // decide between onCreate and onUpgrade.
            super(context, name, 4);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            Log.i("greenDAO", "Creating tables for schema version 4");
            // Passes false because onCreate runs only for a database with no stored schema
            // version.
            createAllTables(db, false);
        }
    }

    /** Keeps the base onUpgrade (no-op); DatabaseUpgradeHelper overrides it with the migrations. */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }
    }

    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, 4);
        registerDaoClass(WeightEventDao.class);
        registerDaoClass(DrinkTypeDao.class);
        registerDaoClass(DrinkEventDao.class);
    }

    public DaoSession newSession() {
        // Session identity scope means that loading the same key twice within this session returns
        // the same entity object.
        return new DaoSession(db, org.greenrobot.greendao.identityscope.IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(org.greenrobot.greendao.identityscope.IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
