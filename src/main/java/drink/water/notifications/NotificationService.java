/*
 * Runs a background service that either refreshes widgets or posts a drink reminder, with a shared
 * partial wake lock keeping the device awake in between. startService acquires the lock and starts
 * the service, as a foreground service where notification channels exist, and onCreate then posts
 * the required foreground notification. onHandleIntent shows a reminder only when the goal is
 * positive, intake is below it and the current time falls inside the wake-to-sleep window.
 * onDestroy releases the lock. Channel setup and sound, vibration and light choices come from the
 * default preferences or from WaterUtils, depending on whether the platform has channels.
 */
package drink.water.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com500.app.R;

import drink.water.WaterUtils;
import drink.water.MainActivity;
import drink.water.MainApplication;

import java.util.Calendar;

/**
 * Each run either refreshes widgets or checks for a drink reminder. It then calls Ticker.schedule,
 * whichever branch ran; the service stops once no start is left to run.
 */
public class NotificationService extends WakefulService {

    private static final String TAG = NotificationService.class.getName();
    /**
     * The lock is static so the one acquired in startService, from the caller's context, is the
     * same object onDestroy releases in the service; it is created lazily by getWakeLock.
     */
    static PowerManager.WakeLock wakeLock;

    /**
     * reminderIntent must be non-null; only its widget_update extra is copied over, and the
     * no-notification extra is always false.
     */
    public static void startService(Context context, Intent reminderIntent) {
        // The lock is reference-counted, so each call adds one hold that stays until onDestroy
        // releases it.
        getWakeLock(context).acquire(); // Lock anfordern

        Log.d(TAG, "StartNotService");

        Intent intent = new Intent(context, NotificationService.class)
                .putExtra("com.water.notification.EXTRA_NO_NOTIFICATION", false);

        if (reminderIntent.hasExtra("widget_update")) {
            intent.putExtra("widget_update", reminderIntent.getStringExtra("widget_update"));
        }

        // A service started with startForegroundService must call startForeground soon after,
        // which onCreate does under the same platform check.
        if (WaterUtils.supportsNotificationChannels()) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (WaterUtils.supportsNotificationChannels()) {
            // Foreground id 100 differs from the reminder's id 1, so the foreground notification
            // and a reminder do not replace each other.
            startForeground(100, new NotificationCompat.Builder(this, "my_water_channel_id_01").build());
        }
    }

    /**
     * synchronized so two first calls cannot each create a lock and leave one of them acquired but
     * never released.
     */
    private synchronized static PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "rezept-des-tages-notification");
            wakeLock.setReferenceCounted(true);
        }
        return wakeLock;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Log.d(TAG, "running service");
        // A null intent, or one without widget_update, takes the reminder branch.
        if (intent != null && intent.hasExtra("widget_update")) {
            WaterUtils.updateWidgets(this);
        } else {
            int goal = WaterUtils.getGoal(this);
            int total = ((MainApplication) getApplication()).getDrankQuantity(this);
            // A goal of 0 turns reminders off; with goal 2000, a total of 1500 goes on to the time
            // check, while 2000 or more shows nothing.
            if (goal > 0 && total < goal) {
                int wakeupHour = WaterUtils.getWakeupHour(this);
                int wakeupMin = WaterUtils.getWakeupMinute(this);
                int sleepHour = WaterUtils.getSleepHour(this);
                int sleepMin = WaterUtils.getSleepMinute(this);

                if (isWithinReminderWindow(wakeupHour, wakeupMin, sleepHour, sleepMin, Calendar.getInstance(), false)) {
                    showReminder(total, goal);
                }
            }
        }

        Ticker.schedule(this);
    }

    /**
     * Only hours and minutes of now are compared, and the window includes both its wakeup minute
     * and its sleep minute. If now is null, the current time is used.
     */
    public static boolean isWithinReminderWindow(int wakeupHour, int wakeupMin, int sleepHour, int sleepMin, Calendar now, boolean ignoreSeconds) {
        Calendar wakeup = Calendar.getInstance();
        wakeup.set(Calendar.HOUR_OF_DAY, wakeupHour);
        wakeup.set(Calendar.MINUTE, wakeupMin);
        wakeup.set(Calendar.SECOND, 0);
        wakeup.set(Calendar.MILLISECOND, 0);

        Calendar sleep = Calendar.getInstance();
        sleep.set(Calendar.HOUR_OF_DAY, sleepHour);
        sleep.set(Calendar.MINUTE, sleepMin);

        // Wrap-around is decided on hours alone; for example, wakeup 08:00 with sleep 01:30 wraps
        // past midnight.
        boolean sleepsAfterMidnight = sleepHour < wakeupHour;

        if (now == null) {
            now = Calendar.getInstance();
        }

        if (sleepsAfterMidnight) {
            // In that example, 00:45 and 01:30 pass this check, 01:31 fails it, and 05:00 fails
            // both checks, so the method returns false.
            boolean allowedUntilSleep = (now.get(Calendar.HOUR_OF_DAY) >= 0 && now.get(Calendar.HOUR_OF_DAY) <= sleep.get(Calendar.HOUR_OF_DAY));
            if (allowedUntilSleep) {
                allowedUntilSleep = !(now.get(Calendar.HOUR_OF_DAY) == sleep.get(Calendar.HOUR_OF_DAY) && (now.get(Calendar.MINUTE) > sleep.get(Calendar.MINUTE)));
            }
            // HOUR_OF_DAY runs from 0 to 23, so the upper bound always holds; for example, 07:59
            // fails, while 08:00 and 23:59 pass.
            boolean allowedFromWakeup = (now.get(Calendar.HOUR_OF_DAY) >= wakeup.get(Calendar.HOUR_OF_DAY) && now.get(Calendar.HOUR_OF_DAY) <= 24);
            if (allowedFromWakeup) {
                allowedFromWakeup = !(now.get(Calendar.HOUR_OF_DAY) == wakeup.get(Calendar.HOUR_OF_DAY) && (now.get(Calendar.MINUTE) < wakeup.get(Calendar.MINUTE)));
            }

            if (allowedUntilSleep || allowedFromWakeup) {
                return true;
            } else {
                return false;
            }
        } else {
            // For example, wakeup 07:30 with sleep 22:00: 07:29 and 22:01 return false, while
            // 07:30 and 22:00 return true.
            if ((now.get(Calendar.HOUR_OF_DAY) >= wakeup.get(Calendar.HOUR_OF_DAY) && now.get(Calendar.HOUR_OF_DAY) <= sleep.get(Calendar.HOUR_OF_DAY))) {
                if (now.get(Calendar.HOUR_OF_DAY) == wakeup.get(Calendar.HOUR_OF_DAY) && (now.get(Calendar.MINUTE) < wakeup.get(Calendar.MINUTE))) {
                    return false;
                }
                if (now.get(Calendar.HOUR_OF_DAY) == sleep.get(Calendar.HOUR_OF_DAY) && (now.get(Calendar.MINUTE) > sleep.get(Calendar.MINUTE))) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The subtitle switches to the fresh-day text when nothing has been drunk yet (total == 0).
     */
    private void showReminder(int total, int goal) {
        Log.d(TAG, "showNot");

        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra("water.activities.EXTRA_OPEN_NOTIFICATION", true);
        // A unique action makes each intent differ under Intent.filterEquals, so the pending
        // intent built in showNotification carries this intent's extras.
        resultIntent.setAction("" + System.currentTimeMillis());
        String contentTitle = getString(R.string.notification_title);
        String contentText = getString(R.string.notification_sub_title);
        if (total == 0) {
            contentText = getString(R.string.notification_sub_title_fresh_day);
        }
        showNotification(this, contentTitle, contentText, resultIntent);
    }

    /**
     * Does nothing on platforms without channels. Android applies vibration and light settings
     * only when a channel id is first created, so later calls can update only the name and
     * description.
     */
    public static void createChannel(NotificationManager notificationManager, Context context) {
        if (WaterUtils.supportsNotificationChannels()) {
            CharSequence name = context.getString(R.string.settings_notifications_title);
            String description = context.getString(R.string.settings_notifications_title) + " - " + context.getString(R.string.settings_notifications_sum);
            NotificationChannel mChannel = new NotificationChannel("my_water_channel_id_01", name, NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            // Vibration is on when the preference is unset, matching the default in
            // isVibrationEnabled.
            if (isVibrationEnabled(context)) {
                mChannel.setVibrationPattern(new long[]{1000, 1000});
                mChannel.enableVibration(true);
            } else {
                mChannel.setVibrationPattern(new long[]{0});
                mChannel.enableVibration(false);
            }
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This may create a new lock if none exists. Each start that ran holds it once; isHeld
        // guards against releasing an unheld reference-counted lock, which throws.
        try {
            PowerManager.WakeLock wakeLock = getWakeLock(this);
            while (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public static void cancelNotifications(Context context) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    /**
     * Ensures the channel exists, builds the reminder, and posts it under the fixed id 1, so a new
     * reminder replaces any earlier one still shown.
     */
    public void showNotification(Context context, String contentTitle, String contentText, Intent resultIntent) {
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        createChannel(notificationManager, context);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "my_water_channel_id_01");
        mBuilder.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentInfo("Info");
        // On channel platforms, the system takes sound, vibration and lights from the channel and
        // ignores these builder settings.
        if (WaterUtils.supportsNotificationChannels()) {
            if (WaterUtils.notificationShouldVibrate(context)) {
                mBuilder.setVibrate(WaterUtils.getNotificationVibrationPattern(context));
            }
            if (WaterUtils.notificationShowsLights(context)) {
                mBuilder.setLights(WaterUtils.getNotificationLightColor(context), 1, 1);
            }
            Uri sound = WaterUtils.getNotificationSoundUri(context);
            if (isSoundEnabled(context) && sound != null) {
                mBuilder.setSound(sound);
            }
        } else {
            // Without channels, behaviour comes from the three preference checks below: a fixed
            // pattern of 1000 ms waiting then 1000 ms vibrating, blue lights, and an optional
            // sound.
            if (isVibrationEnabled(context)) {
                mBuilder.setVibrate(new long[]{1000, 1000});
            } else {
                mBuilder.setVibrate(new long[]{0});
            }
            if (isLightEnabled(context)) {
                mBuilder.setLights(Color.BLUE, 1, 1);
            }
            if (isSoundEnabled(context)) {
                // If there is no default notification sound, the default alarm sound is used
                // instead.
                Uri defUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (defUri == null) {
                    defUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                }

                // Check if sound was provided
                int soundResId = WaterUtils.getNotificationSoundResId(context);
                Uri soundUri;
                // A resource id of 0 means no custom sound, so the default URI is used; otherwise
                // an android.resource URI is built from the package name and the id.
                if (soundResId != 0) {
                    soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResId);
                } else {
                    soundUri = defUri;
                }

                mBuilder.setSound(soundUri);
            }
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // The request code is shared with Ticker, and FLAG_UPDATE_CURRENT replaces the extras of a
        // matching existing pending intent instead of making a second one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(Ticker.REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        // The id is fixed, so posting again replaces the reminder that is already shown.
        int notificationId = 1;
        // Sends the notification message
        notificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * With a null context, all three checks return true; with a context, an unset preference gives
     * vibration on and light and sound off.
     */
    public static boolean isVibrationEnabled(Context context) {
        if (context == null) {
            return true;
        } else {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.settings_notifications_vibration_key), true);
        }
    }

    public static boolean isLightEnabled(Context context) {
        if (context == null) {
            return true;
        } else {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.settings_notifications_light_key), false);
        }
    }

    public static boolean isSoundEnabled(Context context) {
        if (context == null) {
            return true;
        } else {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.settings_notifications_sound_key), false);
        }
    }
}
