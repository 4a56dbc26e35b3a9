/*
 * Draws the large home screen widget, which shows the chosen character, the chosen background and
 * the share of the daily goal drunk so far as a percentage. Every broadcast the provider receives
 * redraws all of its widget instances before normal dispatch. onUpdate also wires taps on the
 * image and text views to open the main screen. Enabling and disabling the widget record its state
 * under the key "big" and refresh the Ticker.
 */
package drink.water;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.google.firebase.analytics.FirebaseAnalytics;

import com500.app.R;

import drink.water.notifications.Ticker;

public class BigWidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The redraw happens for every incoming intent, not only update broadcasts, so the
        // percentage follows any broadcast sent to this provider.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_big);
        updateViews(context, remoteViews);

        ComponentName componentName = new ComponentName(context, BigWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, remoteViews);

        super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Any failure while saving the flag, updating the Ticker or logging is printed and
        // swallowed, so enabling the widget does not crash.
        try {
            WaterUtils.setWidgetEnabled(context, "big", true);
            Ticker.update(context);
            MainApplication.logWidgetEnabled(FirebaseAnalytics.getInstance(context), "big");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        WaterUtils.setWidgetEnabled(context, "big", false);
        Ticker.update(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            // Every instance gets the same intent with request code 0, so each tap opens the main
            // screen with CLEAR_TOP and the from-widget extra set.
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("water.activities.EXTRA_OPEN_FROM_WIDGET", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_big);
            updateViews(context, remoteViews);
            remoteViews.setOnClickPendingIntent(R.id.bgIV, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.fishIV, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.progressTV, pendingIntent);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    private void updateViews(Context context, RemoteViews remoteViews) {
        int selectedCharacterResId = WaterUtils.getSelectedCharacterResId(context);
        // A resource id of 0 leaves the character image from the layout unchanged.
        if (selectedCharacterResId != 0) {
            remoteViews.setImageViewResource(R.id.fishIV, selectedCharacterResId);
        }
        remoteViews.setImageViewResource(R.id.bgIV, WaterUtils.getSelectedBackgroundResId(context));

        int goal = WaterUtils.getGoal(context);
        // The division is done in float, and the result is truncated and capped at 100. For
        // example, 1500 of 2000 gives 75%, and 2500 of 2000 gives 125, which is shown as 100%.
        // With a goal of 0, the result is infinity, shown as 100%, or NaN when nothing has been
        // drunk, shown as 0%.
        int percDrankInt = (int) (((MainApplication) context.getApplicationContext()).getDrankQuantity(context) * 1f / goal * 100.0f);
        if (percDrankInt > 100) {
            percDrankInt = 100;
        }
        remoteViews.setTextViewText(R.id.progressTV, percDrankInt + "%");
    }
}
