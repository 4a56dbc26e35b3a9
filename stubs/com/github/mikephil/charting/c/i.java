/* Stand-in for the chart's y axis: the value range the line is scaled to. */
package com.github.mikephil.charting.c;

public class i extends a_2 {
    public float min = 0f;
    public float max = 100f;

    public void b(float min) {
        this.min = min;
    }

    public void c(float max) {
        this.max = max;
    }

    // Grid lines, axis line and limit lines are not drawn by this stand-in.
    public void m() {
    }

    public void b(boolean on) {
    }

    public void d(boolean on) {
    }
}
