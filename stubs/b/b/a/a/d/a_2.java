/* Stand-in for a tooltip builder: shows the text in a coloured popup above or below the anchor view. */
package b.b.a.a.d;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Chained setters collect anchor, text resource, colours and gravity; a() builds a padded
 * TextView, and Tooltip.a() posts to the anchor, measures the text, centres it horizontally on the
 * anchor and places it above for Gravity.TOP, otherwise below.
 */
public class a_2 {
    private final Context context;
    private View anchor;
    private int textRes;
    private int textColor;
    private int backgroundColor;
    private int gravity = Gravity.BOTTOM;

    public a_2(Context context) {
        this.context = context;
    }

    public a_2 a(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public a_2 a(int textRes) {
        this.textRes = textRes;
        return this;
    }

    public a_2 c(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public a_2 d(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public a_2 b(int gravity) {
        this.gravity = gravity;
        return this;
    }

    // Options of the original builder that this tooltip does not vary; it closes on any tap.
    public a_2 a(boolean on) {
        return this;
    }

    public a_2 b(boolean on) {
        return this;
    }

    public Tooltip a() {
        TextView text = new TextView(context);
        text.setText(textRes);
        text.setTextColor(textColor);
        text.setBackgroundColor(backgroundColor);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        return new Tooltip(text);
    }

    public class Tooltip {
        private final PopupWindow popup;

        Tooltip(TextView text) {
            popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(true);
            text.setOnClickListener(v -> popup.dismiss());
        }

        /** Shows the tooltip once the anchor is attached and laid out. */
        public void a() {
            anchor.post(() -> {
                View content = popup.getContentView();
                content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int[] at = new int[2];
                anchor.getLocationOnScreen(at);
                int x = at[0] + (anchor.getWidth() - content.getMeasuredWidth()) / 2;
                int y = gravity == Gravity.TOP ? at[1] - content.getMeasuredHeight() : at[1] + anchor.getHeight();
                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
            });
        }
    }
}
