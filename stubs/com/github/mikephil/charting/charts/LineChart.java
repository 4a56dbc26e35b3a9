/* Stand-in for the MPAndroidChart LineChart: draws its data sets scaled to the left axis, x labels below. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.c.Component;
import com.github.mikephil.charting.c.e;
import com.github.mikephil.charting.c.h;
import com.github.mikephil.charting.c.i;
import com.github.mikephil.charting.d.j;

public class LineChart extends View {
    private final Component description = new Component();
    private final e legend = new e();
    private final h xAxis = new h();
    private final i axisLeft = new i();
    private final i axisRight = new i();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float margin;
    private j data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        margin = 8 * density;
        labelPaint.setTextSize(10 * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public Component getDescription() {
        return description;
    }

    public e getLegend() {
        return legend;
    }

    public h getXAxis() {
        return xAxis;
    }

    public i getAxisLeft() {
        return axisLeft;
    }

    public i getAxisRight() {
        return axisRight;
    }

    public void setData(j data) {
        this.data = data;
    }

    // The chart neither moves nor draws a grid background.
    public void setDrawGridBackground(boolean on) {
    }

    /**
     * Touch, drag, scale and pinch settings are ignored in this stub, while MPAndroidChart pans
     * and zooms on touch when they are on.
     */
    public void setTouchEnabled(boolean on) {
    }

    public void setDragEnabled(boolean on) {
    }

    public void setScaleEnabled(boolean on) {
    }

    public void setPinchZoom(boolean on) {
    }

    /** x from 0 to labelCount - 1 spans the width. */
    public float toPixelX(float x) {
        return margin + x / Math.max(xAxis.labelCount - 1, 1) * (getWidth() - 2 * margin);
    }

    /** The left axis' min to max spans the height above the labels. */
    public float toPixelY(float y) {
        float bottom = getHeight() - 2 * margin - labelPaint.getTextSize();
        // The range stays 0 to 100 unless set, while MPAndroidChart fits an unset range to the
        // data.
        float range = axisLeft.max > axisLeft.min ? axisLeft.max - axisLeft.min : 1f;
        return bottom - (y - axisLeft.min) / range * (bottom - margin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        for (com.github.mikephil.charting.g.b.e set : data.sets) {
            set.draw(canvas, this);
        }
        if (xAxis.enabled && xAxis.formatter != null) {
            labelPaint.setColor(xAxis.textColor);
            for (float x = 0; x < xAxis.labelCount; x += Math.max(xAxis.granularity, 1f)) {
                String label = xAxis.formatter.a(x, xAxis);
                // Centred on its point, but moved inside the view where it would stick out.
                float half = labelPaint.measureText(label) / 2;
                float px = Math.max(half, Math.min(getWidth() - half, toPixelX(x)));
                canvas.drawText(label, px, getHeight() - margin, labelPaint);
            }
        }
    }
}
