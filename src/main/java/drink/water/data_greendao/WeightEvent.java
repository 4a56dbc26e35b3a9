/*
 * Holds one weight entry: a weight and a converted value that saveForDay writes to the goal
 * column. saveForDay keeps a single row per local calendar day: it counts the rows for this
 * entry's day, then either rewrites them with raw SQL or inserts this object. The display helpers
 * convert the stored values according to the unit preferences in WaterUtils. loadById and delete
 * look up and remove rows by primary key.
 */
package drink.water.data_greendao;

import android.content.Context;
import android.database.Cursor;

import drink.water.WaterUtils;
import drink.water.OnboardingActivity;

import org.greenrobot.greendao.query.Query;

import java.util.Calendar;
import java.util.Date;

public class WeightEvent {

    private Long id;

    private Date date;

    private Float weight;

    private Float weightConverted;

    public WeightEvent(Long id, Date date, Float weight, Float weightConverted) {
        this.id = id;
        this.date = date;
        this.weight = weight;
        this.weightConverted = weightConverted;
    }

    public WeightEvent() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Calendar.setTime needs a non-null date, so this throws a NullPointerException when date is
     * unset.
     */
    public Calendar getCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getDate());
        return cal;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public Float getWeightConverted() {
        return weightConverted;
    }

    public void setWeightConverted(Float weightConverted) {
        this.weightConverted = weightConverted;
    }

    /**
     * Goal unit 2 converts weightConverted from millilitres to ounces; any other unit returns it
     * unchanged.
     */
    public Float getGoalForDisplay(Context context) {
        int goalUnit = WaterUtils.getGoalUnit(context);
        if (goalUnit == 2) {
            return OnboardingActivity.mlToOunces(weightConverted);
        } else {
            return weightConverted;
        }
    }

    /**
     * Weight unit 2 divides the stored kilograms by kgPerPound to get pounds. A weight of 0
     * returns at once without reading preferences, and a null weight throws on unboxing in the
     * comparison.
     */
    public float getWeightForDisplay(Context context) {
        if (weight == 0) {
            return weight;
        }
        int weightUnit = WaterUtils.getWeightUnit(context);
        if (weightUnit == 2) {
            return weight / OnboardingActivity.kgPerPound;
        } else {
            return weight;
        }
    }

    /**
     * The day key comes from this entry's date, so date must be set, and it is compared with the
     * local date of each row's created timestamp.
     */
    public void saveForDay(WeightEventDao dao) {
        Calendar origin = Calendar.getInstance();
        origin.setTime(getDate());
        String forDay = WaterUtils.formatDateIso(origin);

        String countQuery = "SELECT COUNT(1) FROM WEIGHT_EVENT" +
                " WHERE strftime('%Y-%m-%d'," + WeightEventDao.Properties.created.columnName + "/1000,'unixepoch', 'localtime') = '" +forDay +"'";

        // COUNT returns exactly one row, so the loop reads one value; hasRecord is true when at
        // least one row exists for that day.
        Cursor cursor = dao.getDatabase().rawQuery(countQuery, new String[]{});
        cursor.moveToFirst();
        boolean hasRecord = false;
        while (!cursor.isAfterLast()) {
            hasRecord = cursor.getInt(0) > 0;
            cursor.moveToNext();
        }
        // be sure to close it
        cursor.close();

        // An update rewrites every row stored for that day with this entry's weight and converted
        // value, and this object's id is neither used nor changed.
        if (hasRecord) {
            String updateQuery = "UPDATE WEIGHT_EVENT" +
                    " SET " + WeightEventDao.Properties.weightKg.columnName + " = " + weight +
                    ", " + WeightEventDao.Properties.goalMl.columnName + " = " + weightConverted +
                    " WHERE strftime('%Y-%m-%d'," + WeightEventDao.Properties.created.columnName + "/1000,'unixepoch', 'localtime') = '" + forDay + "';";

            dao.getDatabase().execSQL(updateQuery);
            // The raw UPDATE bypasses the DAO's identity scope, so detachAll clears cached
            // instances that would otherwise still show the old values.
            dao.detachAll();
        } else {
            dao.insert(this);
        }
    }

    /**
     * Returns null for a null id or for -1 without querying; otherwise returns the first row with
     * that id, or null when none matches.
     */
    public static WeightEvent loadById(final WeightEventDao dao, final Long id) {
        if (id == null || id == -1) {
            return null;
        }
        Query<WeightEvent> query = dao.queryBuilder().where(WeightEventDao.Properties.id.eq(id)).build();
        if (query.list().size() > 0) {
            return query.list().get(0);
        } else {
            return null;
        }
    }

    public void delete(WeightEventDao dao) {
        // Deletes by this.id; an instance already cached in the DAO's identity scope is left
        // attached after the delete.
        dao.queryBuilder().where(WeightEventDao.Properties.id.eq(this.id)).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
