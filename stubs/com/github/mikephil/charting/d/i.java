/* Stand-in for a chart entry: one point (x, y). */
package com.github.mikephil.charting.d;

public class i {
    public final float x;
    public final float y;

    /**
     * The data argument is dropped here, while MPAndroidChart's Entry keeps it.
     */
    public i(float x, float y, Object data) {
        this.x = x;
        this.y = y;
    }
}
