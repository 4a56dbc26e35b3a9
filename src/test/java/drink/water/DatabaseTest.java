/*
 * Checks the app's SQLite schema under Robolectric in two ways. The first reads the column layout
 * of the database file the app has already created. The second hand-builds a version-1 file and
 * opens it through DatabaseUpgradeHelper, then reads the migrated rows with a greenDAO session.
 * Both tests compare column names in declaration order, so adding, renaming or reordering a column
 * changes the expected strings.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import drink.water.data_greendao.DaoMaster;
import drink.water.data_greendao.DaoSession;
import drink.water.data_greendao.DatabaseUpgradeHelper;
import drink.water.data_greendao.DrinkEvent;
import drink.water.data_greendao.DrinkType;
import drink.water.data_greendao.WeightEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /** The app's database is created at schema 4 with all three tables. */
    @Test
    public void appCreatesSchema4() {
        // Flags 0 open the file read-write without the create flag, so the test relies on the app
        // having created it already; a missing file fails here instead of yielding an empty
        // database.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Robo.app().getDatabasePath("drink-water-db").getPath(), null, 0);
        assertEquals(4, db.getVersion());
        assertEquals("[_id, CREATED, WATER_TYPE, QUANTITY_ML, IMAGE_URL, RAW_QUANTITY_ML, PERC_WATER, GOAL, WEIGHT]",
                columns(db, "DRINK_EVENT"));
        assertEquals("[_id, CREATED, QUANTITY_ML, IMAGE_URL, UNIT, RAW_QUANTITY_ML, PERC_WATER, IS_CUSTOM]",
                columns(db, "DRINK_TYPE"));
        assertEquals("[_id, CREATED, WEIGHT_KG, GOAL_ML]", columns(db, "WEIGHT_EVENT"));
        db.close();
    }

    /** A version-1 file (no percentages, goal, weight or weight table) is migrated to schema 4. */
    @Test
    public void upgradeHelperMigratesVersion1() {
        // These are stored before the migration because the upgraded DRINK_EVENT rows take their
        // GOAL and WEIGHT from these settings, as the 2500.0 and 80.0 below show.
        WaterUtils.setGoal(Robo.app(), 2500);
        WaterUtils.setWeight(Robo.app(), 80f);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(Robo.app().getDatabasePath("v1-db"), null);
        old.execSQL("CREATE TABLE DRINK_EVENT (_id INTEGER PRIMARY KEY, CREATED INTEGER NOT NULL,"
                + " WATER_TYPE INTEGER, QUANTITY_ML REAL, IMAGE_URL TEXT)");
        old.execSQL("CREATE TABLE DRINK_TYPE (_id INTEGER PRIMARY KEY, CREATED INTEGER NOT NULL,"
                + " QUANTITY_ML REAL, IMAGE_URL TEXT, UNIT INTEGER NOT NULL)");
        old.execSQL("INSERT INTO DRINK_EVENT VALUES (1, 1500000000000, 10002, 300, 'glass1.png')");
        old.execSQL("INSERT INTO DRINK_TYPE VALUES (5, 1500000000000, 250, 'cup2.png', 1)");
        // The user_version must read 1, and the handle must be closed, so the helper reopens the
        // file and runs the upgrade from 1 to 4 rather than a fresh create.
        old.setVersion(1);
        old.close();

        DaoSession session = new DaoMaster(new DatabaseUpgradeHelper(Robo.app(), "v1-db").getWritableDb()).newSession();

        DrinkEvent e = session.getDrinkEventDao().load(1L);
        // The migrated row copies QUANTITY_ML 300 into the raw volume and gets a factor of 1.0.
        // getDailyTotal reads the 2500 goal and getDailyTotalOz reads the 80 weight set above.
        assertEquals("300.0 glass1.png 300.0 1.0 2500.0 80.0", e.getAmount() + " " + e.getTypeName() + " "
                + e.getVolume() + " " + e.getFactor() + " " + e.getDailyTotal() + " " + e.getDailyTotalOz());
        DrinkType t = session.getDrinkTypeDao().load(5L);
        assertEquals("250.0 cup2.png 1 250.0 1.0", t.getVolume() + " " + t.getName() + " " + t.getIconIndex()
                + " " + t.getVolumeOz() + " " + t.getFactor());
        assertFalse(t.isActive());
        // Inserting and counting shows that WEIGHT_EVENT, absent from the version-1 file, now
        // exists.
        session.getWeightEventDao().insert(new WeightEvent(null, new Date(), 80f, 2400f));
        assertEquals(1, session.getWeightEventDao().count());
        Cursor c = session.getDatabase().rawQuery("PRAGMA user_version", null);
        c.moveToFirst();
        assertEquals(4, c.getInt(0));
        c.close();
        session.getDatabase().close();
    }

    private static String columns(SQLiteDatabase db, String table) {
        // table_info returns one row per column in declaration order, with the name at index 1.
        // The table name is concatenated into the SQL, so only fixed names are passed.
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        StringBuilder names = new StringBuilder();
        while (c.moveToNext()) {
            // Separators go only between names, so the result reads like List.toString, e.g.
            // "[_id, CREATED, WEIGHT_KG, GOAL_ML]".
            names.append(names.length() == 0 ? "" : ", ").append(c.getString(1));
        }
        c.close();
        return "[" + names + "]";
    }
}
