/*
 * Holds process-wide state. onCreate stores the singleton, sets up the preference helpers, opens
 * the database session and creates the notification channel; getInstance and the DAO getters
 * depend on that having run. computeDrankInGoalUnit sums one local day's drinks with a raw SQL
 * query and converts the total for display. The consent setters fan out into per-service switches
 * whose state goes to the default shared preferences under the settings toggle keys, and the
 * static log helpers turn key/value pairs into one analytics event each.
 */
package drink.water;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pixplicity.easyprefs.library.Prefs;

import com500.app.R;

import drink.water.data_greendao.DaoMaster;
import drink.water.data_greendao.DaoSession;
import drink.water.data_greendao.DatabaseUpgradeHelper;
import drink.water.data_greendao.DrinkEventDao;
import drink.water.data_greendao.DrinkTypeDao;
import drink.water.data_greendao.WeightEventDao;
import drink.water.notifications.NotificationService;

import java.util.Calendar;

/**
 * Holds the database session, today's totals, the analytics events and the tracking switches.
 */
public class MainApplication extends Application {

    /**
     * Null until onCreate runs; getInstance returns it without a check.
     */
    private static MainApplication instance;

    /**
     * The single session opened in onCreate; the DAO getters read from it and throw
     * NullPointerException if called before that.
     */
    private DaoSession daoSession;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the rest of the setup, so getInstance is non-null from here on.
        instance = this;
        // The consent and preference readers need a context before any screen uses them.
        com.b.a.a_2.init(this);
        // Bound to the default shared preferences, the same store that setTracking writes with
        // PreferenceManager.
        new Prefs.Builder().setContext(this).setUseDefaultSharedPreference(true).build();

        // getWritableDb opens the named database on the calling thread, here during application
        // start.
        DatabaseUpgradeHelper helper = new DatabaseUpgradeHelper(this, "drink-water-db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();

        // WaterUtils and the notification settings read this channel without a null check.
        NotificationService.createChannel((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), this);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public DrinkEventDao getDrinkEventDao() {
        return daoSession.getDrinkEventDao();
    }

    public DrinkTypeDao getDrinkTypeDao() {
        return daoSession.getDrinkTypeDao();
    }

    public WeightEventDao getWeightEventDao() {
        return daoSession.getWeightEventDao();
    }

    /**
     * Sum of the quantities drunk on the given local day, in the goal unit, rounded.
     */
    public int computeDrankInGoalUnit(Context context, Calendar day) {
        // Cloned so the caller's Calendar is left unchanged; start becomes local midnight at the
        // beginning of that day.
        Calendar start = (Calendar) day.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // end is the next local midnight, so the range from start up to but not including end
        // covers exactly one calendar day; adding DATE rather than 24 hours keeps 23- or 25-hour
        // days around clock changes right.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 1);

        // Example: for any time on a day, start is 00:00:00.000 of it and end is 00:00:00.000 of
        // the next day, so an event stamped exactly at end counts for the next day.
        String created = DrinkEventDao.Properties.created.columnName;
        // Column and table names come from the generated DAO constants; the two bounds go in as
        // bound string arguments holding epoch milliseconds.
        Cursor c = getDrinkEventDao().getDatabase().rawQuery(
                "SELECT SUM(" + DrinkEventDao.Properties.quantityMl.columnName + ") FROM " + DrinkEventDao.TABLENAME
                        + " WHERE " + created + " >= ? AND " + created + " < ?",
                new String[]{"" + start.getTimeInMillis(), "" + end.getTimeInMillis()});
        // SUM over no rows is NULL, which getFloat reads as 0.
        float ml = c.moveToFirst() ? c.getFloat(0) : 0f;
        c.close();
        // The summed millilitres go through WaterUtils.convertVolumeForDisplay before rounding, so
        // a converted value of 50.6 returns 51 and 50.4 returns 50.
        return Math.round(WaterUtils.convertVolumeForDisplay(context, ml));
    }

    /**
     * Today's intake in the goal unit.
     */
    public int getDrankQuantity(Context context) {
        // Calendar.getInstance() is the current time in the default time zone, so "today" is the
        // local day.
        return computeDrankInGoalUnit(context, Calendar.getInstance());
    }

    public void setAnalyticsConsent(boolean consent) {
        // One analytics consent switches both analytics services together; crash reporting and ads
        // have their own setters.
        setFirebaseAnalyticsEnabled(consent);
        setFacebookAnalyticsEnabled(consent);
    }

    public void setAdsConsent(boolean consent) {
        // Ads consent is only sent as the user property text "true" or "false"; no settings toggle
        // is written for it.
        FirebaseAnalytics.getInstance(this).setUserProperty("ads_consent", "" + consent);
    }

    public void setCrashReportingConsent(boolean consent) {
        setCrashlyticsEnabled(consent);
    }

    public void setFirebaseAnalyticsEnabled(boolean enabled) {
        setTracking(R.string.tracking_analytics_firebase, enabled);
        // Besides storing the toggle, only this setter also switches collection in the analytics
        // SDK; the other two only store their toggle.
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(enabled);
    }

    public void setCrashlyticsEnabled(boolean enabled) {
        setTracking(R.string.tracking_crashlytics, enabled);
    }

    public void setFacebookAnalyticsEnabled(boolean enabled) {
        setTracking(R.string.tracking_analytics_facebook, enabled);
    }

    /**
     * Stores the state under the key of the General settings toggle, which shows it.
     */
    private void setTracking(int keyResId, boolean enabled) {
        // apply() writes to disk in the background, but later reads of the same preferences see
        // the new value at once.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(getString(keyResId), enabled).apply();
    }

    /**
     * Logs one event; params are key, value pairs.
     */
    private static void log(FirebaseAnalytics analytics, String event, Object... params) {
        // Values are turned into text with "" + value, so 250 becomes "250" and null becomes
        // "null"; every key must be a String or the cast throws ClassCastException.
        Bundle bundle = new Bundle();
        // Pairs are read two at a time; an odd trailing key with no value is dropped.
        for (int i = 0; i + 1 < params.length; i += 2) {
            bundle.putString((String) params[i], "" + params[i + 1]);
        }
        // With no params the Bundle is empty, which is how the no-argument events below are sent.
        analytics.logEvent(event, bundle);
    }

    public static void logEvent(FirebaseAnalytics analytics, int eventCode, String msg) {
        // The event name is built from the code, so code 3 gives "event_3", with the message under
        // the key "msg".
        log(analytics, "event_" + eventCode, "msg", msg);
    }

    public static void logDrinkAdded(FirebaseAnalytics analytics, int quantity, String image, String unit, float percWater) {
        // percWater arrives as the float's text, so 0.5 becomes "0.5".
        log(analytics, "drink_added", "quantity", quantity, "image", image, "unit", unit, "perc_water", percWater);
    }

    public static void logOnboardingCompleted(FirebaseAnalytics analytics, int goal, String unit) {
        log(analytics, "onboarding_completed", "goal", goal, "unit", unit);
    }

    public static void logRemoveAdsFailed(FirebaseAnalytics analytics, int errorCode) {
        log(analytics, "remove_ads_failed", "error_code", errorCode);
    }

    public static void logWidgetEnabled(FirebaseAnalytics analytics, String type) {
        log(analytics, "widget_enabled", "type", type);
    }

    public static void logDrinkStart(FirebaseAnalytics analytics) { log(analytics, "drink_start"); }
    public static void logDrinkEnd(FirebaseAnalytics analytics) { log(analytics, "drink_end"); }
    public static void logDrinkCancel(FirebaseAnalytics analytics) { log(analytics, "drink_cancel"); }
    public static void logOpenFromNotification(FirebaseAnalytics analytics) { log(analytics, "open_from_notification"); }
    public static void logOpenFromWidget(FirebaseAnalytics analytics) { log(analytics, "open_from_widget"); }
    public static void logGoalReached(FirebaseAnalytics analytics) { log(analytics, "goal_reached"); }
    public static void logHalfGoalReached(FirebaseAnalytics analytics) { log(analytics, "half_goal_reached"); }
    public static void logSettingsClick(FirebaseAnalytics analytics) { log(analytics, "settings_click"); }
    public static void logStatsClick(FirebaseAnalytics analytics) { log(analytics, "stats_click"); }
    public static void logRateHintClick(FirebaseAnalytics analytics) { log(analytics, "rate_hint_click"); }
    public static void logRewardHintClick(FirebaseAnalytics analytics) { log(analytics, "reward_hint_click"); }
    public static void logDailyHistoryClick(FirebaseAnalytics analytics) { log(analytics, "daily_history_click"); }
    public static void logRewardEarned(FirebaseAnalytics analytics) { log(analytics, "reward_earned"); }
    public static void logRewardClick(FirebaseAnalytics analytics) { log(analytics, "reward_click"); }
    public static void logSettingsOpened(FirebaseAnalytics analytics) { log(analytics, "settings_opened"); }
    public static void logChooseFishOpened(FirebaseAnalytics analytics) { log(analytics, "choose_fish_opened"); }
    public static void logChooseBackgroundOpened(FirebaseAnalytics analytics) { log(analytics, "choose_background_opened"); }
    public static void logTrophiesOpened(FirebaseAnalytics analytics) { log(analytics, "trophies_opened"); }
    public static void logWidgetsInfoShown(FirebaseAnalytics analytics) { log(analytics, "widgets_info_shown"); }
    public static void logRemoveAdsStarted(FirebaseAnalytics analytics) { log(analytics, "remove_ads_started"); }
    public static void logRemoveAdsPurchased(FirebaseAnalytics analytics) { log(analytics, "remove_ads_purchased"); }
    public static void logOnboardingStarted(FirebaseAnalytics analytics) { log(analytics, "onboarding_started"); }
    public static void logGoalAndWeightUpdated(FirebaseAnalytics analytics) { log(analytics, "goal_and_weight_updated"); }
    public static void logSoundSettingsOpened(FirebaseAnalytics analytics) { log(analytics, "sound_settings_opened"); }
}
