/* Stand-in for the line chart's data: its data sets. */
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.g.b.e;

import java.util.List;

public class j {
    public final List<e> sets;

    public j(List<e> sets) {
        this.sets = sets;
    }
}
