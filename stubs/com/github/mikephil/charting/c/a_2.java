/* Stand-in for a chart axis: its label colour. */
package com.github.mikephil.charting.c;

public class a_2 extends Component {
    public int textColor = 0xFF000000;

    public void c(int textColor) {
        this.textColor = textColor;
    }
}
