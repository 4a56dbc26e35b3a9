/*
 * Maps DrinkEvent objects to rows of the DRINK_EVENT table and back. createTable defines nine
 * columns plus an index on CREATED and QUANTITY_ML. The two bindValues overloads write an entity
 * into a statement by 1-based parameter position, and the readEntity methods read a cursor row by
 * 0-based offset in the same column order. Accessor names differ from column names (getAmount
 * feeds QUANTITY_ML, getTypeName feeds IMAGE_URL, getDailyTotalOz feeds WEIGHT), so the pairing
 * inside each method, not the names, decides where a value is stored. updateKeyAfterInsert writes
 * the generated id back after an insert.
 */
package drink.water.data_greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.Property;

public class DrinkEventDao extends org.greenrobot.greendao.AbstractDao<DrinkEvent, Long> {

    /**
     * Must equal the table name quoted in createTable's SQL.
     */
    public static final String TABLENAME = "DRINK_EVENT";

    /**
     * Ordinals must match the column order in createTable and the cursor offsets in readEntity. Changing
     * one means changing all three.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key and maps to _id. Because that column is INTEGER PRIMARY
         * KEY, it is the SQLite row id.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Dates are stored as epoch milliseconds in an INTEGER column.
         */
        public final static Property created = new Property(1, Date.class, "created", false, "CREATED");
        public final static Property waterType = new Property(2, Long.class, "waterType", false, "WATER_TYPE");
        public final static Property quantityMl = new Property(3, Float.class, "quantityMl", false, "QUANTITY_ML");
        public final static Property imageUrl = new Property(4, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property rawQuantityMl = new Property(5, Float.class, "rawQuantityMl", false, "RAW_QUANTITY_ML");
        public final static Property percWater = new Property(6, Float.class, "percWater", false, "PERC_WATER");
        public final static Property goal = new Property(7, Float.class, "goal", false, "GOAL");
        public final static Property weight = new Property(8, Float.class, "weight", false, "WEIGHT");
    };


    public DrinkEventDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists, the same prefix goes into both statements, so running this against an
        // existing schema creates neither the table nor the index a second time.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CREATED is the only column declared NOT NULL. Every other column may hold null, which
        // matches the null checks in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"DRINK_EVENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CREATED\" INTEGER NOT NULL ," + // 1: created
                "\"WATER_TYPE\" INTEGER," + // 2: waterType
                "\"QUANTITY_ML\" REAL," + // 3: quantityMl
                "\"IMAGE_URL\" TEXT," + // 4: imageUrl
                "\"RAW_QUANTITY_ML\" REAL," + // 5: rawQuantityMl
                "\"PERC_WATER\" REAL," + // 6: percWater
                "\"GOAL\" REAL," + // 7: goal
                "\"WEIGHT\" REAL);"); // 8: weight
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_DRINK_EVENT_CREATED_QUANTITY_ML" +
                " ON \"DRINK_EVENT\"" +
                " (\"CREATED\" ASC,\"QUANTITY_ML\" ASC);");
    }

    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, DrinkEvent entity) {
        // The statement is reused across entities, and a null field skips its bind. Without this
        // clear, that position would keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound, so SQLite assigns the next row id on insert.
            stmt.bindLong(1, id);
        }
        // getDate is dereferenced without a check, so a DrinkEvent with no date throws
        // NullPointerException here before any SQL runs.
        stmt.bindLong(2, entity.getDate().getTime());
 
        Long waterType = entity.getTypeId();
        if (waterType != null) {
            stmt.bindLong(3, waterType);
        }
 
        Float quantityMl = entity.getAmount();
        if (quantityMl != null) {
            // Float values are widened to double for binding; for example, 250.0f is stored as
            // REAL 250.0.
            stmt.bindDouble(4, quantityMl);
        }
 
        String imageUrl = entity.getTypeName();
        if (imageUrl != null) {
            stmt.bindString(5, imageUrl);
        }
 
        Float rawQuantityMl = entity.getVolume();
        if (rawQuantityMl != null) {
            stmt.bindDouble(6, rawQuantityMl);
        }
 
        Float percWater = entity.getFactor();
        if (percWater != null) {
            stmt.bindDouble(7, percWater);
        }
 
        Float goal = entity.getDailyTotal();
        if (goal != null) {
            stmt.bindDouble(8, goal);
        }
 
        Float weight = entity.getDailyTotalOz();
        if (weight != null) {
            stmt.bindDouble(9, weight);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DrinkEvent entity) {
        // Performs the same bindings as the DatabaseStatement overload above, but for the raw
        // Android SQLiteStatement. Change the two together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDate().getTime());
 
        Long waterType = entity.getTypeId();
        if (waterType != null) {
            stmt.bindLong(3, waterType);
        }
 
        Float quantityMl = entity.getAmount();
        if (quantityMl != null) {
            stmt.bindDouble(4, quantityMl);
        }
 
        String imageUrl = entity.getTypeName();
        if (imageUrl != null) {
            stmt.bindString(5, imageUrl);
        }
 
        Float rawQuantityMl = entity.getVolume();
        if (rawQuantityMl != null) {
            stmt.bindDouble(6, rawQuantityMl);
        }
 
        Float percWater = entity.getFactor();
        if (percWater != null) {
            stmt.bindDouble(7, percWater);
        }
 
        Float goal = entity.getDailyTotal();
        if (goal != null) {
            stmt.bindDouble(8, goal);
        }
 
        Float weight = entity.getDailyTotalOz();
        if (weight != null) {
            stmt.bindDouble(9, weight);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor row, and the key is always
        // the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DrinkEvent readEntity(Cursor cursor, int offset) {
        // Arguments follow the DrinkEvent constructor's parameter order. Each nullable column is
        // checked with isNull first, because getLong and getFloat do not return null for SQL NULL,
        // so a missing value would otherwise turn into a number.
        DrinkEvent entity = new DrinkEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            new Date(cursor.getLong(offset + 1)), // created
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // waterType
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // quantityMl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imageUrl
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // rawQuantityMl
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // percWater
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // goal
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8) // weight
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DrinkEvent entity, int offset) {
        // Refills an existing object in place, using the same offsets as the constructor path
        // above; keep the two in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // CREATED is read without an isNull check and relies on its NOT NULL constraint.
        entity.setDate(new Date(cursor.getLong(offset + 1)));
        entity.setTypeId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAmount(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setTypeName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVolume(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setFactor(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setDailyTotal(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setDailyTotalOz(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DrinkEvent entity, long rowId) {
        // Copies the row id that SQLite assigned on insert back into the entity, so a later update
        // or delete of the same object finds its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DrinkEvent entity) {
        // A null entity gets null back here, whereas hasKey dereferences its argument.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    @Override
    public boolean hasKey(DrinkEvent entity) {
        // An entity counts as keyed only when its id is non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Marks DrinkEvent as mutable, which lets greenDAO write generated ids back into entities
        // after inserts.
        return true;
    }

}
