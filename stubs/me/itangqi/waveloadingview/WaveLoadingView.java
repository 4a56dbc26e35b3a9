/* Stand-in for WaveLoadingView: fills the view with water up to the progress value (0 to 100). */
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {
    private final Paint water = new Paint();
    private int progress;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        water.setColor(0x803F9FE0);
    }

    public void setAnimDuration(long animDuration) {
    }

    public void setProgressValue(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgressValue() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn as a flat, still rectangle, while the library animates a wave; setAnimDuration is
        // ignored here.
        float level = Math.max(0, Math.min(100, progress)) / 100f;
        canvas.drawRect(0, getHeight() * (1 - level), getWidth(), getHeight(), water);
    }
}
