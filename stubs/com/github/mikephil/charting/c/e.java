/* Stand-in for the chart legend (not drawn). */
package com.github.mikephil.charting.c;

public class e extends Component {
    public enum b_2 { LINE }

    public void a(b_2 form) {
    }
}
