/*
 * Holds one drink record: its id, time, drink type reference, amount, volume, factor and two daily
 * totals, each exposed through plain getters and setters. formatVolume renders the volume in the
 * unit the user picked. The static updateDailyTotals writes the current goal and weight into the
 * stored rows for the day given by WaterUtils.formatDateIso(null). It then drops the DAO's cached
 * entities so later loads read the new values.
 */
package drink.water.data_greendao;

import android.content.Context;

import drink.water.WaterUtils;
import drink.water.OnboardingActivity;

import java.util.Calendar;
import java.util.Date;

public class DrinkEvent {

    private Long id;

    private Date date;

    private Long typeId;

    private Float amount;

    private String typeName;

    private Float volume;

    private Float factor;

    private Float dailyTotal;

    private Float dailyTotalOz;

    /**
     * Sets every field as given; the no-argument constructor leaves all of them null.
     */
    public DrinkEvent(Long id, Date date, Long typeId, Float amount, String typeName, Float volume, Float factor, Float dailyTotal, Float dailyTotalOz) {
        this.id = id;
        this.date = date;
        this.typeId = typeId;
        this.amount = amount;
        this.typeName = typeName;
        this.volume = volume;
        this.factor = factor;
        this.dailyTotal = dailyTotal;
        this.dailyTotalOz = dailyTotalOz;
    }

    public DrinkEvent() {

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

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public Float getAmount() {
        return amount;
    }

    /**
     * Goal unit 2 converts the stored millilitre volume to ounces and formats it with
     * WaterUtils.formatNumber; any other unit rounds the millilitres to a whole number.
     */
    public String formatVolume(Context context) {
        int goalUnit = WaterUtils.getGoalUnit(context);
        if (goalUnit == 2) {
            return WaterUtils.formatNumber(OnboardingActivity.mlToOunces(this.volume));
        } else {
            // Math.round unboxes volume, so a null volume throws here; for example, 249.6 renders
            // as "250".
            return "" + Math.round(volume);
        }
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Float getVolume() {
        return volume;
    }

    public void setVolume(Float volume) {
        this.volume = volume;
    }

    public Float getFactor() {
        return factor;
    }

    public void setFactor(Float factor) {
        this.factor = factor;
    }

    /**
     * Each matching row gets the same goal and weight values, read once from WaterUtils before the
     * statement is built.
     */
    public static void updateDailyTotals(Context context, DrinkEventDao dao) {
        float goal = WaterUtils.getGoal(context);
        float weight = WaterUtils.getWeight(context);

        // Aktualisiere alle Ereignisse des aktuellen Tages mit dem aktuellen Ziel und Gewicht
        String today = WaterUtils.formatDateIso(null);

        // created holds milliseconds, so it is divided by 1000 for 'unixepoch', and 'localtime'
        // makes the SQL day follow the device's local date. For example, goal 2000 and weight 70.5
        // produce "SET <goal> = 2000.0, <weight> = 70.5".
        String sql =
                "UPDATE DRINK_EVENT" +
                " SET " +
                DrinkEventDao.Properties.goal.columnName +" = " +goal +
                ", " +
                DrinkEventDao.Properties.weight.columnName +" = " +weight +
                " WHERE strftime('%Y-%m-%d',"+ DrinkEventDao.Properties.created.columnName +"/1000,'unixepoch', 'localtime') = '" +today +"'";

        dao.getDatabase().execSQL(sql);
        // The raw UPDATE bypasses the DAO, so cached entity objects would keep stale values;
        // detachAll clears them so the next query reloads from the table.
        dao.detachAll();
    }

    public Float getDailyTotal() {
        return dailyTotal;
    }

    public void setDailyTotal(Float dailyTotal) {
        this.dailyTotal = dailyTotal;
    }

    public Float getDailyTotalOz() {
        return dailyTotalOz;
    }

    public void setDailyTotalOz(Float dailyTotalOz) {
        this.dailyTotalOz = dailyTotalOz;
    }
}
