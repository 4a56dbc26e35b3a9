/* Stand-in for the chart's axis value formatter. */
package com.github.mikephil.charting.e;

import com.github.mikephil.charting.c.a_2;

public interface d {
    String a(float value, a_2 axis);
}
