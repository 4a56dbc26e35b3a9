/*
 * Runs the reminder chain by hand. Ticker schedules an alarm, the alarm's broadcast is handed to a
 * Ticker that starts NotificationService, and the service's onHandleIntent is called directly to
 * post or skip the notification. The AlarmManager and NotificationManager fields read the
 * resulting state between steps, while ReminderSettingsTest.takeAlarmMinutes measures the next
 * alarm and then clears all alarms. Weekday scheduling and the reminder-window rule are checked on
 * their own.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com500.app.R;

import drink.water.data_greendao.DrinkEvent;
import drink.water.dialog.WeekdaysDialog;
import drink.water.notifications.NotificationService;
import drink.water.notifications.Ticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/** The reminder run; rule: NotificationService.isWithinReminderWindow. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Context c = Robo.app();
    private final AlarmManager alarms = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        // The 0:00 to 23:59 window spans the day, so the alarm is handled as inside it.
        Robo.onboarded(2000);
    }

    @Test
    public void belowTheGoalTheAlarmPostsAReminderThatOpensTheMainScreen() throws Exception {
        Ticker.start(c);
        fireAlarmAndRunService();

        // Notification id 1 is the reminder; nothing has been drunk today, so the fresh-day text
        // is shown.
        Notification reminder = shadowOf(notifications).getNotification(1);
        assertEquals(c.getString(R.string.notification_title), shadowOf(reminder).getContentTitle());
        assertEquals(c.getString(R.string.notification_sub_title_fresh_day), shadowOf(reminder).getContentText());
        // Handling the alarm scheduled the next one 90 minutes ahead.
        assertEquals(90, ReminderSettingsTest.takeAlarmMinutes());

        // Sending the content intent starts the main activity with the notification extra set.
        reminder.contentIntent.send();
        MainActivity main = Robo.next(MainActivity.class);
        assertTrue(main.getIntent().getBooleanExtra("water.activities.EXTRA_OPEN_NOTIFICATION", false));

        // At the goal no reminder; the next alarm is still set.
        notifications.cancelAll();
        ((MainApplication) c).getDrinkEventDao().insert(new DrinkEvent(null, new Date(), null, 2000f, "glass", 2000f, 1f, null, null));
        // takeAlarmMinutes cancelled every alarm, so a new one is scheduled for
        // fireAlarmAndRunService to find. The 2000 ml drink inserted above equals the goal.
        Ticker.schedule(c);
        fireAlarmAndRunService();
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(90, ReminderSettingsTest.takeAlarmMinutes());
    }

    /** A widget refresh and a reminder started close together: both run, and the service leaves no wake lock held. */
    @Test
    public void twoStartsCloseTogetherBothRunAndReleaseTheWakeLock() {
        // update starts the service for the widgets, and the receiver starts it again for a
        // reminder; the two intents are taken back in that order.
        Ticker.update(c);
        new Ticker().onReceive(c, new Intent());
        Intent widgets = shadowOf((android.app.Application) c).getNextStartedService();
        Intent reminder = shadowOf((android.app.Application) c).getNextStartedService();
        // A single service instance handles both intents, as if the second start arrived while the
        // first was still running.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, widgets).create();
        service.get().onHandleIntent(widgets);
        // The service is not stopped after the first intent, so the second one still runs and
        // posts the reminder.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        service.get().onHandleIntent(reminder);
        assertNotNull(shadowOf(notifications).getNotification(1));
        service.destroy();
        // The private static wake lock is read by reflection, and after destroy it must not be
        // held.
        assertFalse(ReflectionHelpers.<PowerManager.WakeLock>getStaticField(NotificationService.class, "wakeLock").isHeld());
    }

    @Test
    public void onAnUnchosenWeekdayTheAlarmMovesToMidnightOfTheNextChosenDay() {
        // The chosen day is two days after the time 90 minutes from now, so the next regular alarm
        // falls on a day that is not chosen.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MINUTE, 90);
        day.add(Calendar.DATE, 2);
        WeekdaysDialog.saveSelectedWeekdays(c, Collections.singleton("" + day.get(Calendar.DAY_OF_WEEK)));

        Ticker.schedule(c);

        Calendar alarm = Calendar.getInstance();
        alarm.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals(day.get(Calendar.DAY_OF_YEAR), alarm.get(Calendar.DAY_OF_YEAR));
        // Hour times 60 plus minute is 0 only at 00:00.
        assertEquals(0, alarm.get(Calendar.HOUR_OF_DAY) * 60 + alarm.get(Calendar.MINUTE));
    }

    @Test
    public void reminderWindowIncludesBothEndsSameDayAndPastMidnight() {
        // 7:30 to 22:00
        assertFalse(within(7, 30, 22, 0, 7, 29));
        assertTrue(within(7, 30, 22, 0, 7, 30));
        assertTrue(within(7, 30, 22, 0, 22, 0));
        assertFalse(within(7, 30, 22, 0, 22, 1));
        // 2:00 falls before the wakeup time, so it is outside a same-day window.
        assertFalse(within(7, 30, 22, 0, 2, 0));
        // 8:00 to 1:30 the next day
        assertTrue(within(8, 0, 1, 30, 0, 0));
        assertTrue(within(8, 0, 1, 30, 1, 30));
        assertFalse(within(8, 0, 1, 30, 1, 31));
        assertFalse(within(8, 0, 1, 30, 7, 59));
        assertTrue(within(8, 0, 1, 30, 8, 0));
        assertTrue(within(8, 0, 1, 30, 23, 59));
    }

    /**
     * Only the hour and minute are set on today's Calendar, and the last argument is passed as
     * false.
     */
    private static boolean within(int wakeHour, int wakeMinute, int sleepHour, int sleepMinute, int hour, int minute) {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, hour);
        now.set(Calendar.MINUTE, minute);
        return NotificationService.isWithinReminderWindow(wakeHour, wakeMinute, sleepHour, sleepMinute, now, false);
    }

    /**
     * Hands the pending alarm's broadcast to its receiver (Robolectric registers no manifest receiver from
     * the apk), which starts the service, which then runs.
     */
    private void fireAlarmAndRunService() {
        // getNextScheduledAlarm removes the alarm, and the saved intent is the one its
        // PendingIntent was made from.
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(Ticker.class.getName(), fired.getComponent().getClassName());
        new Ticker().onReceive(c, fired);
        Intent start = shadowOf((android.app.Application) c).getNextStartedService();
        assertNotNull(start);
        // onHandleIntent is called directly, so the work runs synchronously on the test thread.
        Robolectric.buildService(NotificationService.class, start).create().get().onHandleIntent(start);
    }
}
