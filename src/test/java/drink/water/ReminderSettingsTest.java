/*
 * Checks the reminder settings screen and the formatting rules behind its summaries. Each change
 * goes through the real preference taps and dialogs and is then read back three ways: the stored
 * value, the preference summary, and the alarm the change scheduled. takeAlarmMinutes both
 * measures and clears alarms, so it is called before each change to make the next reading reflect
 * that change alone. Frequency, weekdays and sound each live in a separate activity hosting one
 * dialog fragment, reached through Robo.next or built directly.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.TextView;

import com500.app.R;

import drink.water.dialog.WeekdaysDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

/** The reminder settings; rules: formatFrequency, formatTime, the weekdays summary and storage. */
@RunWith(RobolectricTestRunner.class)
public class ReminderSettingsTest {

    /**
     * Holds the single test application, the same context the setUp preferences are written to.
     */
    private final Context c = Robo.app();

    @Before
    public void setUp() {
        // Awake from 0:00 to 23:59, so the reminder window covers the whole day.
        Robo.onboarded(2000);
    }

    @Test
    public void eachSettingIsSavedShownAndReschedulesTheReminder() {
        SettingsNotificationsFragment screen = SettingsRobo.open(SettingsNotificationsFragment.class);
        pickTime(screen, R.string.settings_notifications_starting_time, 7, 30);
        // The stored time is 7:30, and the summary uses the default 12-hour form, 07:30 AM.
        assertEquals("7:30 07:30 AM", WaterUtils.getWakeupHour(c) + ":" + WaterUtils.getWakeupMinute(c) + " "
                + summary(screen, R.string.settings_notifications_starting_time));
        // With no frequency chosen yet, the next reminder is 90 minutes away.
        assertEquals(90, takeAlarmMinutes());
        pickTime(screen, R.string.settings_notifications_ending_time, 21, 15);
        assertEquals("21:15 09:15 PM", WaterUtils.getSleepHour(c) + ":" + WaterUtils.getSleepMinute(c) + " "
                + summary(screen, R.string.settings_notifications_ending_time));
        assertEquals(90, takeAlarmMinutes());

        SettingsRobo.tap(screen, R.string.settings_notifications_frequency);
        FrequencyActivity frequency = Robo.next(FrequencyActivity.class);
        ((AlertDialog) dialog(frequency).getDialog()).getListView().performItemClick(null, 5, 5);
        assertTrue(frequency.isFinishing());
        assertEquals(30, takeAlarmMinutes());

        SettingsRobo.tap(screen, R.string.settings_notifications_weekdays);
        WeekdaysActivity weekdays = Robo.next(WeekdaysActivity.class);
        ((CheckBox) dialog(weekdays).getView().findViewById(R.id.cbSunday)).setChecked(false);
        dialog(weekdays).getView().findViewById(R.id.doneBtn).performClick();
        assertTrue(weekdays.isFinishing());
        // Days are stored as Calendar.DAY_OF_WEEK numbers with Sunday as 1, so Monday to Saturday
        // are 2 to 7.
        assertEquals(new HashSet<>(Arrays.asList("2", "3", "4", "5", "6", "7")), WeekdaysDialog.getSelectedWeekdays(c));
        assertTrue(takeAlarmMinutes() > 0);

        // Opened again so the summaries are read from storage rather than left over from the taps.
        screen = SettingsRobo.open(SettingsNotificationsFragment.class);
        assertEquals("Every 30 minutes", summary(screen, R.string.settings_notifications_frequency));
        assertEquals("Monday, Tuesday, Wednesday, Thursday, Friday, Saturday", summary(screen, R.string.settings_notifications_weekdays));

        // With notification channels, sound and the toggles open the reminder channel's system page.
        for (int key : new int[]{R.string.settings_notifications_sound_customize_key,
                R.string.settings_notifications_vibration_key, R.string.settings_notifications_sound_key}) {
            // Alarms are cleared before each tap, so the check after the loop sees only what the
            // last tap, on the sound switch, scheduled.
            takeAlarmMinutes();
            SettingsRobo.tap(screen, key);
            Intent page = shadowOf(screen.getActivity()).getNextStartedActivity();
            assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, page.getAction());
            assertEquals("my_water_channel_id_01", page.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        }
        assertTrue(takeAlarmMinutes() > 0);

        // "Reminders not working?": a maker with no screen or advice of its own gets the general advice.
        SettingsRobo.tap(screen, R.string.settings_notifications_not_working);
        TextView advice = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The message is a leading newline followed by the general advice, with the app name
        // filled in.
        assertEquals("\n" + c.getString(R.string.settings_notifications_fix_general, c.getString(R.string.app_name)),
                advice.getText().toString());

        // A maker with an auto-start screen: the dialog offers that screen and the support e-mail.
        ShadowBuild.setManufacturer("Xiaomi");
        // Registering a resolve result for this component makes the package manager report that
        // the auto-start screen exists.
        Intent autoStart = new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        shadowOf(c.getPackageManager()).addResolveInfoForIntent(autoStart, new ResolveInfo());
        SettingsRobo.tap(screen, R.string.settings_notifications_not_working);
        AlertDialog vendor = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(c.getString(R.string.settings_notifications_email_support), vendor.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        // Cleared so that the next started activity is the one the positive button opens.
        shadowOf(screen.getActivity()).clearNextStartedActivities();
        vendor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.idle();
        assertEquals(autoStart.getComponent(), shadowOf(screen.getActivity()).getNextStartedActivity().getComponent());
    }

    @Test
    public void withoutChannelsTheSoundDialogSavesAndPlaysTheChosenSound() {
        // A 200 ms length for every data source lets the shadow player prepare and start the
        // chosen sound.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        NotificationSoundActivity sound = Robolectric.buildActivity(NotificationSoundActivity.class).setup().get();
        ((AlertDialog) dialog(sound).getDialog()).getListView().performItemClick(null, 3, 3);

        // Item 3 of the list stores the raw resource id of sound3.
        assertEquals(R.raw.sound3, WaterUtils.getNotificationSoundResId(c));
        assertTrue(sound.isFinishing()); // after the sound started
    }

    @Test
    public void formatFrequencyAndFormatTime() {
        assertEquals("Every hour", WaterUtils.formatFrequency(c, 60));
        // 90 minutes splits into one hour and 30 minutes; a single hour is written without a
        // number.
        assertEquals("Every hour and 30 minutes", WaterUtils.formatFrequency(c, 90));
        assertEquals("Every 2 hours and 15 minutes", WaterUtils.formatFrequency(c, 135));
        assertEquals("Every 3 hours", WaterUtils.formatFrequency(c, 180));
        assertEquals("Every 45 minutes", WaterUtils.formatFrequency(c, 45));
        // Zero gives an empty string rather than a phrase.
        assertEquals("", WaterUtils.formatFrequency(c, 0));

        // The clock is 12-hour by default: 13:05 becomes 01:05 PM and 0:05 becomes 12:05 AM.
        assertEquals("01:05 PM 12:05 AM", WaterUtils.formatTime(c, 13, 5) + " " + WaterUtils.formatTime(c, 0, 5));
        // Setting the system 12/24 preference to 24 switches formatTime to the 24-hour form.
        Settings.System.putString(c.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("13:05 00:05", WaterUtils.formatTime(c, 13, 5) + " " + WaterUtils.formatTime(c, 0, 5));
    }

    @Test
    public void weekdaysSummaryAndStorage() {
        // With nothing stored, all seven days are selected.
        assertEquals(7, WeekdaysDialog.getSelectedWeekdays(c).size());
        assertEquals("Every day", WeekdaysDialog.getWeekdaysSummary(c));
        WeekdaysDialog.saveSelectedWeekdays(c, new HashSet<>(Arrays.asList("4", "1", "2")));
        // The stored order does not matter: 1, 2 and 4 are Sunday, Monday and Wednesday, and the
        // summary lists Monday first and Sunday last.
        assertEquals("Monday, Wednesday, Sunday", WeekdaysDialog.getWeekdaysSummary(c));
        WeekdaysDialog.saveSelectedWeekdays(c, new HashSet<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7")));
        assertEquals("Every day", WeekdaysDialog.getWeekdaysSummary(c));

        // Unticking every day in the dialog stores no set: all days again.
        WeekdaysDialog.saveSelectedWeekdays(c, new HashSet<>(Arrays.asList("3")));
        // The dialog opens with the stored day, 3 (Tuesday), ticked.
        WeekdaysActivity weekdays = Robolectric.buildActivity(WeekdaysActivity.class).setup().get();
        CheckBox tuesday = dialog(weekdays).getView().findViewById(R.id.cbTuesday);
        assertTrue(tuesday.isChecked());
        tuesday.setChecked(false);
        dialog(weekdays).getView().findViewById(R.id.doneBtn).performClick();
        assertEquals(7, WeekdaysDialog.getSelectedWeekdays(c).size());
    }

    /** The one dialog the activity shows. */
    private static DialogFragment dialog(AppCompatActivity activity) {
        // Each of these activities adds a single dialog fragment, so the first fragment is that
        // dialog.
        return (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static void pickTime(SettingsNotificationsFragment screen, int key, int hour, int minute) {
        // Clears earlier alarms so the caller's next takeAlarmMinutes sees only what this change
        // scheduled.
        takeAlarmMinutes();
        SettingsRobo.tap(screen, key);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String summary(SettingsNotificationsFragment screen, int key) {
        return screen.findPreference(screen.getString(key)).getSummary().toString();
    }

    /** Minutes from now to the next reminder alarm (-1: none); all alarms are then cleared. */
    static long takeAlarmMinutes() {
        AlarmManager alarms = (AlarmManager) Robo.app().getSystemService(Context.ALARM_SERVICE);
        // Peeked rather than removed, so the cancel loop below clears it along with the rest.
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        // Rounded to the nearest minute, so an alarm set 90 minutes ahead still reads 90 even
        // though a few milliseconds have passed.
        return next == null ? -1 : Math.round((next.triggerAtTime - Calendar.getInstance().getTimeInMillis()) / 60000.0);
    }
}
