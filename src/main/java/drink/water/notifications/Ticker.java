/*
 * Keeps one reminder alarm. start sets it only when no matching PendingIntent exists, schedule
 * picks the next time from the frequency and the selected weekdays, and reschedule cancels and
 * then schedules. When the alarm fires, onReceive passes its intent to NotificationService. update
 * starts the same service with a widget_update extra and leaves the alarm alone.
 */
package drink.water.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import drink.water.WaterUtils;
import drink.water.dialog.WeekdaysDialog;

import java.util.Calendar;
import java.util.Set;

/**
 * The reminder alarm and its receiver: each alarm starts NotificationService, which schedules the
 * next one.
 */
public class Ticker extends BroadcastReceiver {

    /**
     * start's lookup and getPendingIntent must use this code with the same Intent, or
     * FLAG_NO_CREATE would miss the pending alarm and cancel would not remove it.
     */
    public static final int REQUEST_CODE = 4711;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationService.startService(context, intent);
    }

    /**
     * Sets the alarm only if none is pending.
     */
    public static void start(Context context) {
        // With FLAG_NO_CREATE, getBroadcast returns null instead of creating a PendingIntent,
        // which is the test for "no alarm pending".
        if (PendingIntent.getBroadcast(context, REQUEST_CODE, new Intent(context, Ticker.class), PendingIntent.FLAG_NO_CREATE) == null) {
            schedule(context);
        }
    }

    /**
     * Sets the alarm one frequency from now; on a weekday that is not selected it moves to
     * midnight of the next selected one.
     */
    public static void schedule(Context context) {
        Calendar next = Calendar.getInstance();
        // Example: at Friday 22:00 with a frequency of 60 minutes, next starts at Friday 23:00;
        // seconds are kept from now.
        next.add(Calendar.MINUTE, WaterUtils.getFrequencyInMinutes(context));
        Set<String> weekdays = WeekdaysDialog.getSelectedWeekdays(context);
        // Weekdays are stored as text of Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday.
        // Example: with only "2" selected, Friday 23:00 moves to Saturday 00:00, Sunday 00:00,
        // then Monday 00:00 and stops. With nothing selected, the loop ends after 7 steps at
        // midnight one week later.
        for (int i = 0; i < 7 && !weekdays.contains(next.get(Calendar.DAY_OF_WEEK) + ""); i++) {
            next.add(Calendar.DATE, 1);
            next.set(Calendar.HOUR_OF_DAY, 0);
            next.set(Calendar.MINUTE, 0);
        }
        // RTC_WAKEUP wakes the device at that wall-clock time; set() lets newer Android versions
        // deliver the alarm late.
        getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), getPendingIntent(context));
    }

    public static void reschedule(Context context) {
        // cancel matches on the same request code and Intent, so it removes an alarm set by start
        // or schedule before the new one is set.
        getAlarmManager(context).cancel(getPendingIntent(context));
        schedule(context);
    }

    /**
     * Runs NotificationService now to refresh the widgets.
     */
    public static void update(Context context) {
        NotificationService.startService(context, new Intent().putExtra("widget_update", "widget_update"));
    }

    private static PendingIntent getPendingIntent(Context context) {
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this code, so there is never
        // more than one reminder alarm.
        return PendingIntent.getBroadcast(context, REQUEST_CODE, new Intent(context, Ticker.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
