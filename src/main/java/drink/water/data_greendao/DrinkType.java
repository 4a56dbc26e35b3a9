/*
 * Holds one drink preset: name, icon index, volume, a second volume figure, factor and an active
 * flag. The create factory derives the stored volume from the given volume and factor, while the
 * full constructor stores each value exactly as passed. The icon is looked up from the name
 * through WaterUtils, not from iconIndex.
 */
package drink.water.data_greendao;

import android.content.Context;

import drink.water.WaterUtils;

import java.util.Date;

public class DrinkType {

    private Long id;

    private Date date;

    private Float volume;

    private String name;

    private int iconIndex;

    private Float volumeOz;

    private Float factor;

    private boolean active;

    public DrinkType(Long id, Date date, Float volume, String name, int iconIndex, Float volumeOz, Float factor, boolean active) {
        this.id = id;
        this.date = date;
        this.volume = volume;
        this.name = name;
        this.iconIndex = iconIndex;
        this.volumeOz = volumeOz;
        this.factor = factor;
        this.active = active;
    }

    /**
     * The given volume is kept in volumeOz, and the volume field gets factor × volume; for
     * example, volume 250 with factor 0.8 stores 200.0 and 250. A null factor or volume throws on
     * unboxing.
     */
    public static DrinkType create(Long id, Date date, Float volume, String name, int iconIndex, Float factor, boolean active) {
        Float mlVolume = factor * volume;
        return new DrinkType(id, date, mlVolume, name, iconIndex, volume, factor, active);
    }

    public DrinkType() {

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

    public Float getVolume() {
        return volume;
    }

    public void setVolume(Float volume) {
        this.volume = volume;
    }

    /**
     * The drawable is resolved from name, so renaming a drink type changes which icon this
     * returns.
     */
    public int getIconResId(Context context) {
        return WaterUtils.getDrawableIdFromPath(context, name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconIndex() { return iconIndex; }

    public void setIconIndex(int iconIndex) { this.iconIndex = iconIndex; }

    public Float getVolumeOz() {
        return volumeOz;
    }

    public void setVolumeOz(Float volumeOz) {
        this.volumeOz = volumeOz;
    }

    public Float getFactor() {
        return factor;
    }

    public void setFactor(Float factor) {
        this.factor = factor;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Visibility is the active flag and nothing else.
     */
    public boolean isVisible() {
        return active;
    }
}
