package drink.water.data_greendao;

import android.content.Context;
import android.util.Log;

public class DaoMaster extends org.greenrobot.a.b_2 {
    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.a.a.a_2 db, boolean ifNotExists) {
        // Each call creates one table together with its index.
        WeightEventDao.createTable(db, ifNotExists);
        DrinkTypeDao.createTable(db, ifNotExists);
        DrinkEventDao.createTable(db, ifNotExists);
    }
    
    public static abstract class OpenHelper extends org.greenrobot.a.a.b_2 {

        public OpenHelper(Context context, String name) {
            // Schema version 4 also appears in the DaoMaster constructor, and both must stay
            // equal.
            super(context, name, 4);
        }

        @Override
        public void a(org.greenrobot.a.a.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version 4");
            // Passing false means creation fails if a table already exists, so this only suits a
            // fresh database.
            createAllTables(db, false);
        }
    }

    public DaoMaster(org.greenrobot.a.a.a_2 db) {
        // Must match the version given to OpenHelper.
        super(db, 4);
        a(WeightEventDao.class);
        a(DrinkTypeDao.class);
        a(DrinkEventDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(a, org.greenrobot.a.b.d.Session, c);
    }
}
