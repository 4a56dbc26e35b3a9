/*
 * Reuses the small widget's views and update logic for the medium widget. Enabling or disabling
 * stores the "medium" widget flag and then reschedules the reminder alarm, and enabling also logs
 * an analytics event. onReceive lets the base class handle every broadcast and then updates each
 * medium widget instance.
 */
package drink.water;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;

import drink.water.notifications.Ticker;

/**
 * The small widget's views and behaviour for the medium widget's own ids and type flag.
 */
public class MediumWidgetProvider extends SmallWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        // The flag is stored before rescheduling, so the reschedule already sees the new widget
        // state.
        WaterUtils.setWidgetEnabled(context, "medium", true);
        Ticker.reschedule(context);
        MainApplication.logWidgetEnabled(FirebaseAnalytics.getInstance(context), "medium");
    }

    @Override
    public void onDisabled(Context context) {
        WaterUtils.setWidgetEnabled(context, "medium", false);
        Ticker.reschedule(context);
    }

    /**
     * The base class refreshes the small widgets by name; this refreshes the medium ones.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Ids are looked up by this class's component, so only medium instances are updated, and
        // this runs for every broadcast received.
        onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, MediumWidgetProvider.class)));
    }
}
