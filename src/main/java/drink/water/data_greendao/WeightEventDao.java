package drink.water.data_greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.a.g;

/**
 * Maps WeightEvent to WEIGHT_EVENT. getWeight binds WEIGHT_KG and getWeightConverted binds
 * GOAL_ML.
 */
public class WeightEventDao extends org.greenrobot.a.a_2<WeightEvent, Long> {

    public static final String TABLENAME = "WEIGHT_EVENT";

    /**
     * Ordinals must match the createTable column order and the offsets in d().
     */
    public static class Properties {
        public final static g id = new g(0, Long.class, "id", true, "_id");
        public final static g created = new g(1, Date.class, "created", false, "CREATED");
        public final static g weightKg = new g(2, Float.class, "weightKg", false, "WEIGHT_KG");
        public final static g goalMl = new g(3, Float.class, "goalMl", false, "GOAL_ML");
    };


    public WeightEventDao(org.greenrobot.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.a.a.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only CREATED is NOT NULL. A null getDate() throws in both binders.
        db.a("CREATE TABLE " + constraint + "\"WEIGHT_EVENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CREATED\" INTEGER NOT NULL ," + // 1: created
                "\"WEIGHT_KG\" REAL," + // 2: weightKg
                "\"GOAL_ML\" REAL);"); // 3: goalMl
        // Add Indexes
        db.a("CREATE INDEX " + constraint + "IDX_WEIGHT_EVENT_CREATED_WEIGHT_KG" +
                " ON \"WEIGHT_EVENT\"" +
                " (\"CREATED\" ASC,\"WEIGHT_KG\" ASC);");
    }

    @Override
    protected final void a(org.greenrobot.a.a.c_2 stmt, WeightEvent entity) {
        stmt.c();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.a(1, id);
        }
        stmt.a(2, entity.getDate().getTime());
 
        Float weightKg = entity.getWeight();
        if (weightKg != null) {
            stmt.a(3, weightKg);
        }
 
        Float goalMl = entity.getWeightConverted();
        if (goalMl != null) {
            stmt.a(4, goalMl);
        }
    }

    @Override
    protected final void a(SQLiteStatement stmt, WeightEvent entity) {
        // Clearing stops a skipped null bind from reusing the previous entity's value.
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
    public Long c(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WeightEvent d(Cursor cursor, int offset) {
        // Offsets are relative to this entity's first column in the row.
        WeightEvent entity = new WeightEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            new Date(cursor.getLong(offset + 1)), // created
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // weightKg
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3) // goalMl
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long a(WeightEvent entity, long rowId) {
        // Copies the new rowId into the entity's id and returns it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long a(WeightEvent entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
}
