/*
 * Upgrades an existing database schema in steps instead of relying on the inherited onUpgrade.
 * Each migration declares the schema version that introduces it, and every migration newer than
 * the stored version runs, in ascending order. Versions 2 and 3 add columns to existing tables and
 * fill them for rows already stored, and version 4 creates the weight table. The helper keeps its
 * context so the version 3 step can read the user's current goal and weight.
 */
package drink.water.data_greendao;

import android.content.Context;

import drink.water.WaterUtils;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DatabaseUpgradeHelper extends DaoMaster.DevOpenHelper {

    private Context context;

    public DatabaseUpgradeHelper(Context context, String name) {
        super(context, name);
        this.context = context;
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Only oldVersion is compared; newVersion is not consulted. For example, an upgrade from
        // version 2 skips the version 2 step and runs steps 3 and 4 in that order.
        for (Migration migration : getMigrations()) {
            if (oldVersion < migration.getVersion()) {
                migration.migrate(db);
            }
        }
    }

    /**
     * A fresh list is built on every upgrade, so each migration object runs at most once per
     * onUpgrade call.
     */
    private List<Migration> getMigrations() {
        final List<Migration> migrations = new ArrayList<>();

        migrations.add(new DrinkColumnsMigration());
        migrations.add(new DrinkEventColumnsMigration(context));
        migrations.add(new WeightEventMigration());

        // Sorting by getVersion keeps execution in ascending version order whatever the add order
        // above; Collections.sort is stable, so equal versions would keep their add order.
        Collections.sort(migrations, new Comparator<Migration>() {
            @Override
            public int compare(Migration lhs, Migration rhs) {
                return lhs.getVersion().compareTo(rhs.getVersion());
            }
        });
        return migrations;
    }

    /**
     * getVersion is the schema version a step brings the database up to, and migrate runs only
     * when the stored version is lower than it.
     */
    private static interface Migration {
        Integer getVersion();

        void migrate(Database db);
    }

    /**
     * Adds raw quantity and water percentage columns to both drink tables and a custom flag to
     * drink types.
     */
    private static class DrinkColumnsMigration implements Migration {

        @Override
        public Integer getVersion() {
            return 2;
        }

        @Override
        public void migrate(Database db) {
            // Each added REAL column starts as NULL in existing rows, so the following UPDATE
            // fills it: raw quantity is copied from the existing quantity column, and water
            // percentage is set to 1.0.
            db.execSQL("ALTER TABLE DRINK_EVENT ADD COLUMN " + DrinkEventDao.Properties.rawQuantityMl.columnName + " REAL");
            db.execSQL("UPDATE DRINK_EVENT SET " + DrinkEventDao.Properties.rawQuantityMl.columnName + " = " + DrinkEventDao.Properties.quantityMl.columnName);
            db.execSQL("ALTER TABLE DRINK_EVENT ADD COLUMN " + DrinkEventDao.Properties.percWater.columnName + " REAL");
            db.execSQL("UPDATE DRINK_EVENT SET " + DrinkEventDao.Properties.percWater.columnName + " = 1.0");
            db.execSQL("ALTER TABLE DRINK_TYPE ADD COLUMN " + DrinkTypeDao.Properties.rawQuantityMl.columnName + " REAL");
            db.execSQL("UPDATE DRINK_TYPE SET " + DrinkTypeDao.Properties.rawQuantityMl.columnName + " = " + DrinkTypeDao.Properties.quantityMl.columnName);
            db.execSQL("ALTER TABLE DRINK_TYPE ADD COLUMN " + DrinkTypeDao.Properties.percWater.columnName + " REAL");
            db.execSQL("UPDATE DRINK_TYPE SET " + DrinkTypeDao.Properties.percWater.columnName + " = 1.0");
            // SQLite refuses to add a NOT NULL column without a non-null default, so the DEFAULT 0
            // is required here; the UPDATE then writes 0 into every existing row.
            db.execSQL("ALTER TABLE DRINK_TYPE ADD COLUMN " + DrinkTypeDao.Properties.isCustom.columnName + " INTEGER DEFAULT 0 NOT NULL");
            db.execSQL("UPDATE DRINK_TYPE SET " + DrinkTypeDao.Properties.isCustom.columnName + " = 0");
        }
    }

    private static class DrinkEventColumnsMigration implements Migration {

        private Context context;

        public DrinkEventColumnsMigration(Context context) {
            this.context = context;
        }

        @Override
        public Integer getVersion() {
            return 3;
        }

        @Override
        public void migrate(Database db) {
            // Existing events get one snapshot of the current settings, because no per-event goal
            // or weight was stored before. The int goal is cast to float before concatenation, so
            // a goal of 2000 is written into the SQL as 2000.0.
            int goal = WaterUtils.getGoal(context);
            db.execSQL("ALTER TABLE DRINK_EVENT ADD COLUMN " + DrinkEventDao.Properties.goal.columnName + " REAL");
            db.execSQL("UPDATE DRINK_EVENT SET " + DrinkEventDao.Properties.goal.columnName + " = " + ((float) goal));

            float weight = WaterUtils.getWeight(context);
            db.execSQL("ALTER TABLE DRINK_EVENT ADD COLUMN " + DrinkEventDao.Properties.weight.columnName + " REAL");
            db.execSQL("UPDATE DRINK_EVENT SET " + DrinkEventDao.Properties.weight.columnName + " = " + weight);

            // The instance is single-use. A second migrate call would pass a null context to
            // WaterUtils.
            context = null;
        }
    }

    private static class WeightEventMigration implements Migration {

        @Override
        public Integer getVersion() {
            return 4;
        }

        @Override
        public void migrate(Database db) {
            // Passing true creates the table only if it does not already exist, so running this
            // step against a database that already has the table does not fail.
            WeightEventDao.createTable(db, true);
        }
    }
}
