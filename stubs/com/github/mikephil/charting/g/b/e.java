/* Stand-in for the chart's data set interface: a set draws itself on the chart. */
package com.github.mikephil.charting.g.b;

import android.graphics.Canvas;

import com.github.mikephil.charting.charts.LineChart;

public interface e {
    void draw(Canvas canvas, LineChart chart);
}
