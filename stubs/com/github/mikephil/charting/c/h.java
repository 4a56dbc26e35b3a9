/* Stand-in for the chart's x axis: labels at 0, granularity, ... below labelCount, texts from the formatter. */
package com.github.mikephil.charting.c;

import com.github.mikephil.charting.e.d;

public class h extends com.github.mikephil.charting.c.a_2 {
    public enum a_2 { BOTTOM }

    public int labelCount = 2;
    public float granularity = 1f;
    public d formatter;

    public void a(int labelCount) {
        this.labelCount = labelCount;
    }

    public void a(float granularity) {
        this.granularity = granularity;
    }

    public void a(d formatter) {
        this.formatter = formatter;
    }

    // Labels are always drawn below the chart, without grid lines.
    public void a(a_2 position) {
    }

    public void a(boolean drawGridLines) {
    }
}
