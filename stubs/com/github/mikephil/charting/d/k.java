/* Stand-in for a line data set: its entries drawn as a line with a dot on each point. */
package com.github.mikephil.charting.d;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.g.b.e;

import java.util.List;

public class k implements e {
    private final List<i> entries;
    private int color = 0xFF000000;
    private int circleColor = 0xFF000000;
    private float lineWidth = 1f;
    private float circleRadius = 3f;

    /**
     * The label is dropped here, while MPAndroidChart keeps it for the legend.
     */
    public k(List<i> entries, String label) {
        this.entries = entries;
    }

    public void b(int color) {
        this.color = color;
    }

    public void f(int circleColor) {
        this.circleColor = circleColor;
    }

    public void f(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void e(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    // Value texts, fills, highlights and the legend form are not drawn by this stand-in.
    public void a(boolean on) {
    }

    public void b(boolean on) {
    }

    public void c(boolean on) {
    }

    public void d(boolean on) {
    }

    public void a(float size) {
    }

    public void b(float size) {
    }

    public void c(float width) {
    }

    public void g(int color) {
    }

    public void a(DashPathEffect effect) {
    }

    @Override
    public void draw(Canvas canvas, LineChart chart) {
        float density = chart.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path line = new Path();
        // Each dot is drawn before the line, so the line lies over the dots, whereas
        // MPAndroidChart draws circles above the line.
        for (int n = 0; n < entries.size(); n++) {
            float x = chart.toPixelX(entries.get(n).x);
            float y = chart.toPixelY(entries.get(n).y);
            if (n == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
            paint.setColor(circleColor);
            canvas.drawCircle(x, y, circleRadius * density, paint);
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth * density);
        canvas.drawPath(line, paint);
    }
}
