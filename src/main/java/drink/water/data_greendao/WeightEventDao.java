/*
 * Maps WeightEvent objects to the four-column WEIGHT_EVENT table: an id, a creation time in epoch
 * milliseconds and two nullable REAL values, indexed on CREATED then WEIGHT_KG. bindValues fills
 * statement parameters 1 to 4, and readEntity reads cursor offsets 0 to 3 in the same order.
 * getWeight feeds WEIGHT_KG and getWeightConverted feeds GOAL_ML, so these pairings set the
 * storage layout regardless of the accessor names.
 */
package drink.water.data_greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.Property;

public class WeightEventDao extends org.greenrobot.greendao.AbstractDao<WeightEvent, Long> {

    public static final String TABLENAME = "WEIGHT_EVENT";

    /**
     * Ordinals must match the createTable column order and the offsets in readEntity.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property created = new Property(1, Date.class, "created", false, "CREATED");
        public final static Property weightKg = new Property(2, Float.class, "weightKg", false, "WEIGHT_KG");
        public final static Property goalMl = new Property(3, Float.class, "goalMl", false, "GOAL_ML");
    };


    public WeightEventDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only CREATED is declared NOT NULL. For example, a row written with weight 70.5 and no
        // converted value stores 70.5 in WEIGHT_KG and NULL in GOAL_ML.
        db.execSQL("CREATE TABLE " + constraint + "\"WEIGHT_EVENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CREATED\" INTEGER NOT NULL ," + // 1: created
                "\"WEIGHT_KG\" REAL," + // 2: weightKg
                "\"GOAL_ML\" REAL);"); // 3: goalMl
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_WEIGHT_EVENT_CREATED_WEIGHT_KG" +
                " ON \"WEIGHT_EVENT\"" +
                " (\"CREATED\" ASC,\"WEIGHT_KG\" ASC);");
    }

    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, WeightEvent entity) {
        // Resets parameters left over from the previous bind, so that null fields stay NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // getDate is dereferenced, so an entity without a date fails here with
        // NullPointerException before any SQL runs.
        stmt.bindLong(2, entity.getDate().getTime());
 
        Float weightKg = entity.getWeight();
        if (weightKg != null) {
            stmt.bindDouble(3, weightKg);
        }
 
        Float goalMl = entity.getWeightConverted();
        if (goalMl != null) {
            stmt.bindDouble(4, goalMl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WeightEvent entity) {
        // Uses the same four positions as the DatabaseStatement overload; change both together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDate().getTime());
 
        Float weightKg = entity.getWeight();
        if (weightKg != null) {
            stmt.bindDouble(3, weightKg);
        }
 
        Float goalMl = entity.getWeightConverted();
        if (goalMl != null) {
            stmt.bindDouble(4, goalMl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WeightEvent readEntity(Cursor cursor, int offset) {
        // The isNull guards keep SQL NULL as null, instead of whatever getLong or getFloat would
        // return for it.
        WeightEvent entity = new WeightEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            new Date(cursor.getLong(offset + 1)), // created
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // weightKg
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3) // goalMl
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WeightEvent entity, int offset) {
        // Updates the given object in place, using the same offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(new Date(cursor.getLong(offset + 1)));
        entity.setWeight(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setWeightConverted(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(WeightEvent entity, long rowId) {
        // Writes the row id that SQLite assigned into the entity after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WeightEvent entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    @Override
    public boolean hasKey(WeightEvent entity) {
        // A non-null id means the entity has a key. A null entity throws here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
