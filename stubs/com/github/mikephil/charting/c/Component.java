/* Stand-in for a chart part (axis, legend, description) that can be switched off. */
package com.github.mikephil.charting.c;

public class Component {
    public boolean enabled = true;

    public void c(boolean enabled) {
        this.enabled = enabled;
    }
}
