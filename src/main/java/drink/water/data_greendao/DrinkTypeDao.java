package drink.water.data_greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.a.g;

/**
 * Maps DrinkType to DRINK_TYPE. Getter names differ from column names: getVolume→QUANTITY_ML,
 * getName→IMAGE_URL, getIconIndex→UNIT, getVolumeOz→RAW_QUANTITY_ML, isVisible→IS_CUSTOM.
 */
public class DrinkTypeDao extends org.greenrobot.a.a_2<DrinkType, Long> {

    public static final String TABLENAME = "DRINK_TYPE";

    public static class Properties {
        public final static g id = new g(0, Long.class, "id", true, "_id");
        public final static g created = new g(1, Date.class, "created", false, "CREATED");
        public final static g quantityMl = new g(2, Float.class, "quantityMl", false, "QUANTITY_ML");
        public final static g imageUrl = new g(3, String.class, "imageUrl", false, "IMAGE_URL");
        /**
         * The int and boolean types are primitive, so UNIT and IS_CUSTOM are declared NOT NULL and
         * are always bound.
         */
        public final static g unit = new g(4, int.class, "unit", false, "UNIT");
        public final static g rawQuantityMl = new g(5, Float.class, "rawQuantityMl", false, "RAW_QUANTITY_ML");
        public final static g percWater = new g(6, Float.class, "percWater", false, "PERC_WATER");
        public final static g isCustom = new g(7, boolean.class, "isCustom", false, "IS_CUSTOM");
    };


    public DrinkTypeDao(org.greenrobot.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.a.a.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CREATED, UNIT and IS_CUSTOM are NOT NULL. The rest may hold SQL NULL.
        db.a("CREATE TABLE " + constraint + "\"DRINK_TYPE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CREATED\" INTEGER NOT NULL ," + // 1: created
                "\"QUANTITY_ML\" REAL," + // 2: quantityMl
                "\"IMAGE_URL\" TEXT," + // 3: imageUrl
                "\"UNIT\" INTEGER NOT NULL ," + // 4: unit
                "\"RAW_QUANTITY_ML\" REAL," + // 5: rawQuantityMl
                "\"PERC_WATER\" REAL," + // 6: percWater
                "\"IS_CUSTOM\" INTEGER NOT NULL );"); // 7: isCustom
        // Add Indexes
        db.a("CREATE INDEX " + constraint + "IDX_DRINK_TYPE_CREATED_QUANTITY_ML" +
                " ON \"DRINK_TYPE\"" +
                " (\"CREATED\" ASC,\"QUANTITY_ML\" ASC);");
    }

    @Override
    protected final void a(org.greenrobot.a.a.c_2 stmt, DrinkType entity) {
        stmt.c();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.a(1, id);
        }
        stmt.a(2, entity.getDate().getTime());
 
        Float quantityMl = entity.getVolume();
        if (quantityMl != null) {
            stmt.a(3, quantityMl);
        }
 
        String imageUrl = entity.getName();
        if (imageUrl != null) {
            stmt.a(4, imageUrl);
        }
        // Bound without a null check because the value is primitive.
        stmt.a(5, entity.getIconIndex());
 
        Float rawQuantityMl = entity.getVolumeOz();
        if (rawQuantityMl != null) {
            stmt.a(6, rawQuantityMl);
        }
 
        Float percWater = entity.getFactor();
        if (percWater != null) {
            stmt.a(7, percWater);
        }
        stmt.a(8, entity.isVisible() ? 1L: 0L);
    }

    @Override
    protected final void a(SQLiteStatement stmt, DrinkType entity) {
        // Nulls are written by skipping a bind, so clearing stops stale values carrying over from
        // the previous entity.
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
        // The boolean is stored as 1 or 0.
        stmt.bindLong(8, entity.isVisible() ? 1L: 0L);
    }

    @Override
    public Long c(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DrinkType d(Cursor cursor, int offset) {
        // IS_CUSTOM reads back as true for any nonzero value. UNIT and CREATED are read without
        // null checks because the schema makes them NOT NULL.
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
    
    /** @inheritdoc */
    @Override
    protected final Long a(DrinkType entity, long rowId) {
        // Copies the new rowId into the entity's id and returns it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long a(DrinkType entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
}
