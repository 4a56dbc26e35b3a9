/*
 * Maps DrinkType objects to the eight-column DRINK_TYPE table and back, with an index on CREATED
 * and QUANTITY_ML. bindValues writes columns by 1-based parameter position, and readEntity reads
 * them by 0-based offset from the row start, both in the order createTable declares. Accessors do
 * not line up with column names: getVolume fills QUANTITY_ML, getName fills IMAGE_URL,
 * getIconIndex fills UNIT, getVolumeOz fills RAW_QUANTITY_ML and isVisible fills IS_CUSTOM. The
 * code, not the names, defines the mapping.
 */
package drink.water.data_greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.Property;

public class DrinkTypeDao extends org.greenrobot.greendao.AbstractDao<DrinkType, Long> {

    public static final String TABLENAME = "DRINK_TYPE";

    /**
     * Ordinals are the column positions used by createTable, bindValues and readEntity. UNIT and
     * IS_CUSTOM use primitive types.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property created = new Property(1, Date.class, "created", false, "CREATED");
        public final static Property quantityMl = new Property(2, Float.class, "quantityMl", false, "QUANTITY_ML");
        public final static Property imageUrl = new Property(3, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property unit = new Property(4, int.class, "unit", false, "UNIT");
        public final static Property rawQuantityMl = new Property(5, Float.class, "rawQuantityMl", false, "RAW_QUANTITY_ML");
        public final static Property percWater = new Property(6, Float.class, "percWater", false, "PERC_WATER");
        public final static Property isCustom = new Property(7, boolean.class, "isCustom", false, "IS_CUSTOM");
    };


    public DrinkTypeDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UNIT and IS_CUSTOM are NOT NULL, matching the int and boolean properties they back, and
        // CREATED is NOT NULL as well.
        db.execSQL("CREATE TABLE " + constraint + "\"DRINK_TYPE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CREATED\" INTEGER NOT NULL ," + // 1: created
                "\"QUANTITY_ML\" REAL," + // 2: quantityMl
                "\"IMAGE_URL\" TEXT," + // 3: imageUrl
                "\"UNIT\" INTEGER NOT NULL ," + // 4: unit
                "\"RAW_QUANTITY_ML\" REAL," + // 5: rawQuantityMl
                "\"PERC_WATER\" REAL," + // 6: percWater
                "\"IS_CUSTOM\" INTEGER NOT NULL );"); // 7: isCustom
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_DRINK_TYPE_CREATED_QUANTITY_ML" +
                " ON \"DRINK_TYPE\"" +
                " (\"CREATED\" ASC,\"QUANTITY_ML\" ASC);");
    }

    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, DrinkType entity) {
        // Clears leftover parameters so that a null field on this entity does not inherit the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDate().getTime());
 
        Float quantityMl = entity.getVolume();
        if (quantityMl != null) {
            stmt.bindDouble(3, quantityMl);
        }
 
        String imageUrl = entity.getName();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
        // Bound unconditionally, because the UNIT column is NOT NULL and every entity must supply
        // it.
        stmt.bindLong(5, entity.getIconIndex());
 
        Float rawQuantityMl = entity.getVolumeOz();
        if (rawQuantityMl != null) {
            stmt.bindDouble(6, rawQuantityMl);
        }
 
        Float percWater = entity.getFactor();
        if (percWater != null) {
            stmt.bindDouble(7, percWater);
        }
        // Booleans are stored as 1 or 0 in an INTEGER column, and readEntity turns any nonzero
        // value back into true.
        stmt.bindLong(8, entity.isVisible() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DrinkType entity) {
        // Mirrors the DatabaseStatement overload with identical positions; keep both in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDate().getTime());
 
        Float quantityMl = entity.getVolume();
        if (quantityMl != null) {
            stmt.bindDouble(3, quantityMl);
        }
 
        String imageUrl = entity.getName();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
        stmt.bindLong(5, entity.getIconIndex());
 
        Float rawQuantityMl = entity.getVolumeOz();
        if (rawQuantityMl != null) {
            stmt.bindDouble(6, rawQuantityMl);
        }
 
        Float percWater = entity.getFactor();
        if (percWater != null) {
            stmt.bindDouble(7, percWater);
        }
        stmt.bindLong(8, entity.isVisible() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DrinkType readEntity(Cursor cursor, int offset) {
        // Positional arguments follow the DrinkType constructor order. The getShort comparison
        // decodes IS_CUSTOM, so a stored 1 becomes true and a stored 0 becomes false.
        DrinkType entity = new DrinkType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            new Date(cursor.getLong(offset + 1)), // created
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // quantityMl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageUrl
            cursor.getInt(offset + 4), // unit
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // rawQuantityMl
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // percWater
            cursor.getShort(offset + 7) != 0 // isCustom
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DrinkType entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(new Date(cursor.getLong(offset + 1)));
        entity.setVolume(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // UNIT is read without an isNull check because the column is NOT NULL.
        entity.setIconIndex(cursor.getInt(offset + 4));
        entity.setVolumeOz(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setFactor(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        // The IS_CUSTOM value is set through setActive here but read through isVisible in
        // bindValues. Both accessors must refer to the same field for the flag to round-trip.
        entity.setActive(cursor.getShort(offset + 7) != 0);
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DrinkType entity, long rowId) {
        // Stores the row id SQLite generated, so later updates through this object target the
        // inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DrinkType entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    @Override
    public boolean hasKey(DrinkType entity) {
        // Dereferences the entity, so a null argument throws here, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
