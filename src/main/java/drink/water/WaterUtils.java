/*
 * Static helpers that keep the app's user state in the default SharedPreferences and turn it into
 * display text, store and mail intents, ad requests and notification settings. Most methods wrap
 * one key in a get/set pair, and the counters are updated by reading the value and then writing it
 * back with a synchronous commit(). Unlocking a fish or background appends its name to a
 * comma-joined list and bumps both the presents counter and that item's own counter, while
 * selecting one stores the name and broadcasts widget updates. On Android O and later,
 * notification settings are read from the channel "my_water_channel_id_01". Ad helpers combine the
 * ads-enabled flag, the days-used counter and stored timestamps with the consent status to choose
 * ad units and decide when to show ads.
 */
package drink.water;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import com500.app.R;

import common.log.Logger;

import drink.water.data_greendao.DrinkEvent;
import drink.water.data_greendao.DrinkEventDao;
import drink.water.intake.Choice;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static and all persistent state lives in preferences, so each call rereads the
 * stored value. The only mutable fields are the public counts fishCount and oceanCount, which set
 * the lengths of the generated name lists.
 */
public class WaterUtils {
    // prefs
    private static String soundCustomKey = "pref_notification_sound_custom";
    /**
     * Each of these strings is a key in the default SharedPreferences. Renaming one leaves any
     * value already stored under the old name unread, and the matching getter then returns its
     * fallback default.
     */
    private static String receivedPresentsKey = "pref_num_received_presents";
    private static String rewardVideoShownKey = "pref_last_reward_video_shown_ts";
    private static String homescreenWidgetsKey = "pref_has_homescreen_widgets";
    private static String adsEnabledKey = "pref_ads_enabled";
    private static String halfGoalReachedKey = "pref_num_half_goal_reached";
    private static String goalReachedKey = "pref_num_goal_reached";
    private static String firstInstallVersionKey = "pref_first_install_app_version";
    private static String selectedBgKey = "pref_selected_bg";
    private static String allowedBgKey = "pref_allowed_bg";
    private static String receivedFishKey = "pref_num_received_fish";
    private static String receivedBgKey = "pref_num_received_bg";

    private static String rewardPresentEarnedKey = "pref_reward_present_earned";

    /**
     * Sets how many names getFishNames produces (fish1 to fish183). That list drives
     * unlockAllFish, getNextLockedFish and allFishUnlocked, and the same names are resolved as
     * drawables by getSelectedCharacterResId.
     */
    public static int fishCount = 183;
    public static String rateKey = "rate";
    public static String ratedKey = "rated";
    public static String onboardedKey = "onboarded";
    /**
     * Sets how many names getBackgroundNames produces (ocean1 to ocean40), used by
     * unlockAllBackgrounds and getNextLockedBackground.
     */
    public static int oceanCount = 40;

    private static String goalKey = "pref_goal";
    private static String goalUnitKey = "pref_goal_unit";
    private static String selectedCharacterKey = "pref_selected_character";
    private static String allowedCharactersKey = "pref_allowed_characters";
    private static String weightKey = "pref_weight";
    private static String weightUnitKey = "pref_wight_unit";
    private static String wakeupHourKey = "pref_wakeup_hour";
    private static String wakeupMinuteKey = "pref_wakeup_minute";
    private static String sleepHourKey = "pref_sleep_hour";
    private static String sleepMinuteKey = "pref_sleep_minute";
    private static String staticWaterTypesStoredKey = "pref_static_water_types_stored";
    private static String lastSuccessDateKey = "pref_last_success_date";
    private static String lastDrinkTsKey = "pref_last_drink_ts";
    private static String numWaterAddedKey = "pref_num_water_added";
    private static String lastAppOpenedKey = "pref_last_app_opened";
    private static String lastAppOpenedDateKey = "pref_last_app_opened_date";
    private static String numDaysUsedKey = "pref_num_days_used";
    private static String lastPresentShownTsKey = "pref_last_present_shown_ts";
    private static String frequencyKey = "pref_frequency_in_minutes";

    private static String lastInterstitialShownKey = "pref_last_time_interstitial_shown";

    private static String rateActionTsKey = "pref_rate_action_ts";
    // end prefs

    public static void rateApp(Context context) {
        // Uses the application's own package name, so the listing opened is always this app's
        // store page.
        openStoreListing(context, context.getApplicationContext().getPackageName());
    }

    private static void openStoreListing(Context context, String packageName) {
        try {
            // The market: scheme is tried first. If no installed activity handles it,
            // ActivityNotFoundException sends control to the https link for the same package.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Compares the two dates as yyyyMMdd strings in the default time zone, so times of day are
     * ignored. For example, 08:00 and 23:59 on one day match, while 23:59 and 00:01 of the next
     * day do not.
     */
    public static boolean isSameDay(Date date, Date date2) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        return df.format(date).equals(df.format(date2));
    }

    /**
     * The campaign argument fills both utm_source and utm_campaign. For example, campaign "menu"
     * becomes referrer=utm_source%3Dmenu%26utm_medium%3Ddevice%26utm_campaign%3Dmenu after URL
     * encoding.
     */
    public static void openStoreWithReferrer(String packageName, Context activity, String campaign) {
        String referrer = "utm_source=" + campaign + "&utm_medium=device&utm_campaign=" + campaign;
        // Returns silently when either argument is null. A null campaign argument still builds a
        // string, because it concatenates as "null".
        if (activity == null || packageName == null)
            return;

        try {
            StringBuilder uri = new StringBuilder();
            uri.append("market://details?id=").append(packageName);
            // The referrer is URL-encoded so that its own '&' and '=' stay inside the referrer
            // parameter and do not split the outer market query string.
            if (referrer != null && !referrer.equals("")) {
                try {
                    uri.append("&referrer=" + URLEncoder.encode(referrer, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }

            // Any failure here, including no app able to handle the market URI, falls through to
            // the toast below. Unlike openStoreListing, this method has no https fallback.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

            // A pending transition can only be overridden on an activity, so a plain Context opens
            // the store without the custom animation.
            if (activity instanceof AppCompatActivity) {
                ((AppCompatActivity) activity).overridePendingTransition(R.anim.modal_child_in, R.anim.modal_parent_out);
            }
        } catch (Exception e) {
            Toast.makeText(activity, R.string.message_cannot_open_play, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The checks run in this order. Disabled ads always return false. Fewer than minDays counted
     * days of use return false unless force is set. Otherwise the result is true only when more
     * than hoursBetweenShows hours have passed since the stored show time. force skips the day
     * check only, never the spacing check.
     */
    public static boolean shouldShowInterstitial(Context context, long minDays, long hoursBetweenShows, boolean force) {
        if (!areAdsEnabled(context))
            return false;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int daysUsed = getNumDaysUsed(context);

        if (!force && daysUsed < minDays) {
            return false;
        }

        try {
            // A missing timestamp reads as 0, so an interstitial that has never been shown passes
            // the spacing test for any realistic current time.
            long lastInterstitialShownTs = sharedPreferences.getLong(lastInterstitialShownKey, 0);
            long curMs = System.currentTimeMillis();
            // The long literals keep the multiplication in long arithmetic. With 1000 hours, the
            // product is 3,600,000,000 ms, which would overflow an int.
            long msBetweenShows = hoursBetweenShows * 60l * 60l * 1000l;
            boolean show = curMs - lastInterstitialShownTs > msBetweenShows;
            // The logged "in" value is the time in milliseconds still to wait. It is negative once
            // the interval has passed.
            Logger.log("interstitial show e=" + show + " in=" + (msBetweenShows - (curMs - lastInterstitialShownTs)));
            return show;
        } catch (Exception e) {

        }

        // Reached only when the preference read or the computation throws, for example when the
        // key holds a value that is not a long.
        return false;
    }

    /**
     * Must be called after an interstitial is actually shown, because shouldShowInterstitial
     * measures its spacing from this stored time.
     */
    public static void markInterstitialShown(Context context) {
        setInterstitialShownTime(context, System.currentTimeMillis());
    }

    public static void setInterstitialShownTime(Context context, long ms) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putLong(lastInterstitialShownKey, ms).commit();
    }

    /**
     * Returns 0 when no rate action was ever stored.
     */
    public static long getRateActionTime(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong(rateActionTsKey, 0);
    }

    public static void markRateAction(Context context) {
        setRateActionTime(context, System.currentTimeMillis());
    }

    /**
     * Write failures are swallowed, so callers get no signal that the time was not stored.
     */
    public static void setRateActionTime(Context context, long ms) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPreferences.edit().putLong(rateActionTsKey, ms).commit();
        } catch (Exception e) {

        }
    }

    /**
     * Returns null until a sound has been chosen. getNotificationSoundResId treats null the same
     * as "default".
     */
    public static String getNotificationSound(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(soundCustomKey, null);
    }

    public static void setNotificationSound(Context context, String soundValue){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(soundCustomKey, soundValue).commit();
    }

    /**
     * Maps the stored names "sound1" to "sound7" to raw resources. null, "default" and any
     * unrecognised name all return 0. The checks are separate ifs rather than else-ifs, but the
     * names are distinct, so at most one of them matches.
     */
    public static int getNotificationSoundResId(Context context) {
        String selectedSound = getNotificationSound(context);
        if (selectedSound == null || selectedSound.equals("default")) {
            return 0;
        }
        int selectedSoundId = 0;
        if (selectedSound.equals("sound1")) {
            selectedSoundId = R.raw.sound1;
        }
        if (selectedSound.equals("sound2")) {
            selectedSoundId = R.raw.sound2;
        }
        if (selectedSound.equals("sound3")) {
            selectedSoundId = R.raw.sound3;
        }
        if (selectedSound.equals("sound4")) {
            selectedSoundId = R.raw.sound4;
        }
        if (selectedSound.equals("sound5")) {
            selectedSoundId = R.raw.sound5;
        }
        if (selectedSound.equals("sound6")) {
            selectedSoundId = R.raw.sound6;
        }
        if (selectedSound.equals("sound7")) {
            selectedSoundId = R.raw.sound7;
        }
        return selectedSoundId;
    }

    public static int getReceivedPresentsCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(receivedPresentsKey, 0);
    }

    /**
     * A missing count reads as 0, so the first call stores 1. unlockFish and unlockBackground both
     * call this, so the present total counts unlocks of either kind.
     */
    public static void incrementReceivedPresents(Context context) {
        int curCount = getReceivedPresentsCount(context);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(receivedPresentsKey, (curCount + 1)).commit();
    }

    public static int getReceivedFishCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(receivedFishKey, 0);
    }

    public static void incrementReceivedFish(Context context) {
        int curCount = getReceivedFishCount(context);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(receivedFishKey, (curCount + 1)).commit();
    }

    /**
     * Overwrites the counter directly. resetFish uses it with 0 before unlocking the default fish
     * again.
     */
    public static void setReceivedFishCount(Context context, int count) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(receivedFishKey, count).commit();
    }

    public static int getReceivedBgCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(receivedBgKey, 0);
    }

    public static void incrementReceivedBg(Context context) {
        int curCount = getReceivedBgCount(context);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(receivedBgKey, (curCount + 1)).commit();
    }

    /**
     * Overwrites the counter directly. resetOceanSelection uses it with 0 before unlocking the
     * default background again.
     */
    public static void setReceivedBgCount(Context context, int count) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(receivedBgKey, count).commit();
    }

    public static int getHalfGoalReachedCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(halfGoalReachedKey, 0);
    }

    public static void incrementHalfGoalReached(Context context) {
        int curCount = getHalfGoalReachedCount(context);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(halfGoalReachedKey, (curCount + 1)).commit();
    }

    /**
     * This count is what getUnlockedAchievements compares against the achievement thresholds.
     */
    public static int getGoalReachedCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(goalReachedKey, 0);
    }

    public static void incrementGoalReached(Context context) {
        int curCount = getGoalReachedCount(context);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(goalReachedKey, (curCount + 1)).commit();
    }

    public static void setRewardVideoShownTime(Context context, long ms) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putLong(rewardVideoShownKey, ms).commit();
    }

    /**
     * Stores the current wall-clock time. getRewardVideoShownTime returns 0 until this or
     * setRewardVideoShownTime has run.
     */
    public static void markRewardVideoShown(Context context) {
        long curMs = System.currentTimeMillis();
        setRewardVideoShownTime(context, curMs);
    }

    public static long getRewardVideoShownTime(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong(rewardVideoShownKey, 0);
    }

    public static void setAdsEnabled(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(adsEnabledKey, enabled).commit();
    }

    /**
     * Ads count as enabled until setAdsEnabled(context, false) has been stored.
     * shouldShowInterstitial checks this flag first.
     */
    public static boolean areAdsEnabled(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(adsEnabledKey, true);
    }

    /**
     * Overwrites the stored value on every call with the running version code, which is 0 if the
     * package lookup fails.
     */
    public static void saveInstallVersion(Context context) {
        int version = getAppVersionCode(context);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(firstInstallVersionKey, version).commit();
    }

    /**
     * Before any version is saved, the fallback is the current version code, so a fresh install
     * reports the version it is running.
     */
    public static int getInstallVersion(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(firstInstallVersionKey, getAppVersionCode(context));
    }

    /**
     * Before Android O the result is the single-element array {0}. Later versions return the
     * channel's own pattern. The channel must already exist, because getNotificationChannel
     * returns null for an unknown id and the next call would then throw.
     */
    public static long[] getNotificationVibrationPattern(Context context) {
        long[] pattern = {0};

        if (supportsNotificationChannels()) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = mNotificationManager.getNotificationChannel("my_water_channel_id_01");
            pattern = channel.getVibrationPattern();
        }

        return pattern;
    }

    /**
     * A sound is reported only when the channel importance is DEFAULT or HIGH. LOW, MIN and NONE
     * give null, and before Android O the result is always null.
     */
    public static Uri getNotificationSoundUri(Context context) {
        Uri soundUri = null;
        if (supportsNotificationChannels()) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = mNotificationManager.getNotificationChannel("my_water_channel_id_01");

            boolean enabled = channel.getImportance() == NotificationManager.IMPORTANCE_DEFAULT || channel.getImportance() == NotificationManager.IMPORTANCE_HIGH;
            if (enabled)
                soundUri = channel.getSound();
        }

        return soundUri;
    }

    /**
     * Always false before Android O. Later versions defer to the channel's own vibration setting.
     */
    public static boolean notificationShouldVibrate(Context context) {
        boolean shouldVibrate = false;
        if (supportsNotificationChannels()) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = mNotificationManager.getNotificationChannel("my_water_channel_id_01");

            shouldVibrate = channel.shouldVibrate();
        }
        return shouldVibrate;
    }

    /**
     * Always false before Android O. Later versions report the channel's light setting.
     */
    public static boolean notificationShowsLights(Context context) {
        boolean shouldShowLights = false;
        if (supportsNotificationChannels()) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = mNotificationManager.getNotificationChannel("my_water_channel_id_01");

            shouldShowLights = channel.shouldShowLights();
        }

        return shouldShowLights;
    }

    /**
     * Returns 0 before Android O. Later versions return the channel's light color.
     */
    public static int getNotificationLightColor(Context context) {
        int color = 0;
        if (supportsNotificationChannels()) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = mNotificationManager.getNotificationChannel("my_water_channel_id_01");

            color = channel.getLightColor();
        }

        return color;
    }

    /**
     * Each Choice pairs a goal-reached count with a label, in ascending order from 1 up to 3 * 365
     * = 1095. The values must stay distinct, because getAchievementMap keys by value and a
     * duplicate would keep only the later label.
     */
    public static List<Choice> getAchievements() {
        List<Choice> choices = new ArrayList<>();
        choices.add(new Choice(1, "achievement1"));
        choices.add(new Choice(5, "achievement2"));
        choices.add(new Choice(10, "achievement3"));
        choices.add(new Choice(15, "achievement4"));
        choices.add(new Choice(20, "achievement5"));
        choices.add(new Choice(25, "achievement6"));
        choices.add(new Choice(30, "achievement7"));
        choices.add(new Choice(35, "achievement8"));
        choices.add(new Choice(40, "achievement9"));
        choices.add(new Choice(45, "achievement10"));
        choices.add(new Choice(50, "achievement11"));
        choices.add(new Choice(55, "achievement12"));
        choices.add(new Choice(60, "achievement13"));
        choices.add(new Choice(75, "achievement14"));
        choices.add(new Choice(100, "achievement15"));
        choices.add(new Choice(120, "achievement16"));
        choices.add(new Choice(150, "achievement17"));
        choices.add(new Choice(180, "achievement18"));
        choices.add(new Choice(200, "achievement19"));
        choices.add(new Choice(250, "achievement20"));
        choices.add(new Choice(365, "achievement21"));
        choices.add(new Choice(2 * 365, "achievement22"));
        choices.add(new Choice(3 * 365, "achievement23"));
        return choices;
    }

    public static HashMap<Integer, String> getAchievementMap() {
        List<Choice> choices = getAchievements();
        HashMap<Integer, String> achievementLabels = new HashMap<>();
        for (Choice choice : choices) {
            // Later entries overwrite earlier ones with the same value, so a repeated threshold
            // keeps only its last label.
            achievementLabels.put(choice.value, choice.label);
        }

        return achievementLabels;
    }

    public static HashSet<String> getUnlockedAchievements(Context context) {
        HashSet<String> achievements = new HashSet<>();

        HashMap<Integer, String> achievementLabels = getAchievementMap();

        // convert count to achievement label
        int goalReached = getGoalReachedCount(context);
        // Walks every count from 1 up to the goal-reached total and collects the label of each
        // threshold it passes. With a total of 12, thresholds 1, 5 and 10 match, giving
        // achievement1 to achievement3. A total of 0 or less leaves the set empty.
        for (int i = 1; i <= goalReached; i++) {
            if (achievementLabels.containsKey(i)) {
                achievements.add(achievementLabels.get(i));
            }
        }

        return achievements;
    }

    /**
     * Every newly added name also increments the presents and fish counters. Names already
     * unlocked are skipped and leave the counters unchanged.
     */
    public static void unlockAllFish(Context context) {
        List<String> fishNames = getFishNames();
        for (String fishName : fishNames) {
            unlockFish(context, fishName);
        }
    }

    /**
     * The stored list must be removed before unlockFish runs, otherwise fish1 would already be
     * present and the unlock would be skipped. Afterwards the fish counter reads 1, the presents
     * counter has grown by one rather than being reset, and selecting fish1 also refreshes any
     * widgets.
     */
    public static void resetFish(Context context) {
        // unlock default fish
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().remove(allowedCharactersKey).commit();
        setReceivedFishCount(context, 0);
        unlockFish(context, "fish1");
        setSelectedCharacter(context, "fish1");
    }

    /**
     * True once every name from fish1 to fishCount appears in the unlocked list. Extra stored
     * names outside that range do not matter.
     */
    public static boolean allFishUnlocked(Context context) {
        return getNextLockedFish(context) == null;
    }

    /**
     * Same order as resetFish. Clearing the list first lets unlockBackground add ocean1 again,
     * which leaves the background counter at 1 and raises the presents counter by one.
     */
    public static void resetOceanSelection(Context context) {
        // unlock default bg
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().remove(allowedBgKey).commit();
        setReceivedBgCount(context, 0);
        unlockBackground(context, "ocean1");
        setSelectedBackground(context, "ocean1");
    }

    public static boolean allBackgroundsUnlocked(Context context) {
        return getNextLockedBackground(context) == null;
    }

    public static void unlockAllBackgrounds(Context context) {
        List<String> bgNames = getBackgroundNames();
        for (String bgName : bgNames) {
            unlockBackground(context, bgName);
        }
    }

    /**
     * Builds a CSV body with one row per drink event, newest first by creation time, and hands it
     * to a send intent. The application context must be a MainApplication to reach the DAO, and a
     * failure to start the chooser target is ignored.
     */
    public static void sendDataByEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        String[] mailArray = new String[1];
        mailArray[0] = "";
        intent.putExtra(Intent.EXTRA_EMAIL, mailArray);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - data");

        StringBuilder body = new StringBuilder();
        body.append("# Your drink events data as CSV: \n");

        org.greenrobot.greendao.query.Query<DrinkEvent> events = ((MainApplication) context.getApplicationContext()).getDrinkEventDao().queryBuilder()
                .orderDesc(DrinkEventDao.Properties.created).build();
        // Amounts are stored in millilitres and converted to ounces only for unit 2. The label
        // comes from getVolumeUnitLabel, so each row's unit matches the converted number.
        boolean useOunces = WaterUtils.getGoalUnit(context) == 2;
        String waterUnit = WaterUtils.getVolumeUnitLabel(context);
        body.append("DATE,QUANTITY,UNIT\n");
        for (DrinkEvent event : events.list()) {
            body.append(event.getDate().toString()).append(",");
            if (useOunces)
                body.append(OnboardingActivity.mlToOunces(event.getAmount())).append(",");
            else
                body.append(event.getAmount()).append(",");
            body.append(waterUnit).append("\n");
        }

        intent.putExtra(android.content.Intent.EXTRA_TEXT, body.toString());
        try {
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * The default stored under "lang" depends on the device language: "de" gives "de-DE", and
     * anything else gives "en-US". Only the exact value "de-DE" maps to DE, so a stored "fr-FR"
     * returns EN.
     */
    public static Language getLanguage(Context context) {
        String deviceLocale = Locale.getDefault().getLanguage();
        String defaultValue = deviceLocale.equals("de") ? "de-DE" : "en-US";

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String language = sharedPreferences.getString("lang", defaultValue);

        if (language.equals("de-DE")) {
            return Language.DE;
        } else {
            return Language.EN;
        }
    }

    public enum Language {
        DE, EN
    }

    /**
     * EN uses the _en URL resource, and every other language uses the unsuffixed one.
     */
    public static void openTerms(Context context) {
        Language language = getLanguage(context);
        if (language == Language.EN) {
            openUrl(context, context.getString(R.string.terms_url_en));
        } else {
            openUrl(context, context.getString(R.string.terms_url));
        }
    }

    public static void openDataPrivacy(Context context) {
        Language language = getLanguage(context);
        if (language == Language.EN) {
            openUrl(context, context.getString(R.string.dataprivacy_url_en));
        } else {
            openUrl(context, context.getString(R.string.dataprivacy_url));
        }
    }

    /**
     * If nothing can open the URL, the exception is only printed and the user sees no feedback.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The subject carries the package name, and the body puts the resource question text above a
     * block of device facts: SDK level, release, manufacturer, model, locale, country and version
     * code.
     */
    public static void sendFeedbackEmail(Context context) {
        String appPackage = getAppPackageName(context);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        String[] mailArray = new String[1];
        mailArray[0] = context.getString(R.string.feedback_email);
        intent.putExtra(Intent.EXTRA_EMAIL, mailArray);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject) + " - " + appPackage);

        int versionCode = getAppVersionCode(context);
        final int sdkVersion = Build.VERSION.SDK_INT;
        final String appVersion = Integer.toString(versionCode);
        final String release = Build.VERSION.RELEASE;
        final String brand = Build.MANUFACTURER;
        final String device = Build.MODEL;
        final String language = Locale.getDefault().getLanguage();
        final String country = Locale.getDefault().getCountry();

        String body = context.getString(R.string.feedback_question) + "\n\n\n"
                + "----------------------------\n"
                + "APP: " + appPackage + "\n"
                + "SDK: " + sdkVersion + "\n" + "RELEASE: " + release + "\n"
                + "MANUFACTURER: " + brand + "\n" + "MODEL: " + device
                + "\n" + "LOCALE: " + language + "\n" + "COUNTRY: " + country + "\n" + "APP VERSION: " + appVersion + "\n"
                + "----------------------------\n\n";

        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);

        try {
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * The shared text combines the app name, a store link built from the package name and a fixed
     * iTunes link. Failure to start the share sheet is ignored.
     */
    public static void shareApp(Context context) {
        String packageName = getAppPackageName(context);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String url = "https://play.google.com/store/apps/details?id=" + packageName;
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " \uD83D\uDC20\n\nAndroid App: " + url + "\n\n iTunes App: https://itunes.apple.com/app/id1315396498");
        try {
            context.startActivity(shareIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 when the package lookup fails, and callers such as getInstallVersion pass that 0
     * on as it is.
     */
    public static int getAppVersionCode(Context context) {
        int version = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (Exception e) {

        }
        return version;
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the asset as UTF-8 line by line, ending every line with "\n", including the last one
     * even when the file had no trailing newline. "\r\n" endings become "\n". Any failure, such as
     * a missing asset, returns null.
     */
    public static String readAssetFile(Context context, String inFile) {
        String contents = null;

        try {
            InputStream stream = context.getAssets().open(inFile);

            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();

            String line;

            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line + "\n");
            }

            contents = builder.toString();
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            contents = null;
        }

        return contents;
    }

    /**
     * Uses today's date with the given hour and minute, formatted by the device's 24-hour setting.
     * For 14:05 the result is "14:05" or "02:05 PM".
     */
    public static String formatTime(Context context, int hour, int minute) {
        Calendar mycal = Calendar.getInstance();
        mycal.set(Calendar.HOUR_OF_DAY, hour);
        mycal.set(Calendar.MINUTE, minute);
        mycal.set(Calendar.SECOND, 0);

        try {
            SimpleDateFormat sdf;
            if (DateFormat.is24HourFormat(context)) {
                sdf = new SimpleDateFormat("HH:mm");
            } else {
                sdf = new SimpleDateFormat("hh:mm a");
            }

            return sdf.format(mycal.getTime());
        } catch (Exception e) {
            // The manual fallback gives the same 24-hour text, but its 12-hour text has no leading
            // zero. Hour 0 gives "12:05 AM", hour 12 gives "12:05 PM", hour 13 gives "1:05 PM" and
            // hour 9 gives "9:05 AM".
            if (DateFormat.is24HourFormat(context)) {
                return String.format("%02d:%02d", hour, minute);
            } else {
                if (hour > 12) {
                    return String.format("%d:%02d PM", hour - 12, minute);
                } else if (hour == 12) {
                    return String.format("12:%02d PM", minute);
                } else if (hour == 0) {
                    return String.format("12:%02d AM", minute);
                } else {
                    return String.format("%d:%02d AM", hour, minute);
                }
            }
        }
    }

    /**
     * Compares year, month and day, each read in its own calendar's time zone, so calendars set to
     * different zones can disagree about the day.
     */
    public static boolean isSameCalendarDay(Calendar cal1, Calendar cal2) {

        int cal1Year = cal1.get(Calendar.YEAR);
        int cal1Month = cal1.get(Calendar.MONTH);
        int cal1Day = cal1.get(Calendar.DAY_OF_MONTH);

        int cal2Year = cal2.get(Calendar.YEAR);
        int cal2Month = cal2.get(Calendar.MONTH);
        int cal2Day = cal2.get(Calendar.DAY_OF_MONTH);

        return cal1Year == cal2Year && cal1Month == cal2Month && cal1Day == cal2Day;
    }

    /**
     * Returns "today" or "yesterday" strings when they match, and otherwise the locale's short
     * date format. Yesterday is found by stepping the current time back one calendar day.
     */
    public static String formatRelativeDate(Context context, Calendar cal) {

        Calendar currentDate = Calendar.getInstance();

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        if (isSameCalendarDay(currentDate, cal)) {
            return context.getString(R.string.today);
        } else if (isSameCalendarDay(yesterday, cal)) {
            return context.getString(R.string.yesterday);
        } else {
            return DateFormat.getDateFormat(context).format(cal.getTime());
        }
    }

    /**
     * A null calendar means today. The output is zero-padded yyyy-MM-dd.
     */
    public static String formatDateIso(Calendar cal) {
        if (cal == null) {
            cal = Calendar.getInstance();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(cal.getTime());
    }

    /**
     * On Android O and later, any importance other than NONE counts as enabled, and the result is
     * written back under settings_notifications_key so the stored flag follows the channel.
     * Earlier versions read that flag, which defaults to true.
     */
    public static boolean areNotificationsEnabled(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (supportsNotificationChannels()) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = mNotificationManager.getNotificationChannel("my_water_channel_id_01");
            boolean enabled = channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            sharedPreferences.edit().putBoolean(context.getString(R.string.settings_notifications_key), enabled).commit();
            return enabled;
        } else {
            return sharedPreferences.getBoolean(context.getString(R.string.settings_notifications_key), true);
        }
    }

    public static void setGoal(Context context, int amount) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(goalKey, amount).commit();
    }

    public static int getGoal(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no goal has been set.
        return sharedPreferences.getInt(goalKey, 0);
    }

    /**
     * Storing a new selection also calls updateWidgets, so any placed widgets show the new
     * character.
     */
    public static void setSelectedCharacter(Context context, String name) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(selectedCharacterKey, name).commit();
        updateWidgets(context);
    }

    public static String getSelectedCharacter(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(selectedCharacterKey, null);
    }

    /**
     * The stored name is looked up as a drawable in this package, and getIdentifier returns 0 for
     * a name with no resource. With nothing stored, the fish1 drawable is returned without saving
     * a selection.
     */
    public static int getSelectedCharacterResId(Context context) {
        String name = getSelectedCharacter(context);
        if (name != null) {
            return context.getResources().getIdentifier(name, "drawable", getAppPackageName(context));
        } else {
            return R.drawable.fish1;
        }
    }

    /**
     * A name that is already unlocked returns early, so counters never grow for duplicates. The
     * list is stored comma-joined, so a name containing a comma would be read back as two entries.
     */
    public static void unlockFish(Context context, String name) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        List<String> current = getUnlockedFish(context);
        if (current.contains(name))
            return;
        current.add(name);
        String commaString = TextUtils.join(",", current);
        sharedPreferences.edit().putString(allowedCharactersKey, commaString).commit();
        incrementReceivedPresents(context);
        incrementReceivedFish(context);
    }

    /**
     * Returns a fresh, mutable ArrayList rather than the fixed-size Arrays.asList view, so
     * unlockFish can append to it. A missing key gives an empty list.
     */
    public static List<String> getUnlockedFish(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String current = sharedPreferences.getString(allowedCharactersKey, null);
        if (current == null) {
            return new ArrayList<>();
        } else {
            return new ArrayList<>(Arrays.asList(current.split(",")));
        }
    }

    public static int getUnlockedFishCount(Context context) {
        return getUnlockedFish(context).size();
    }

    /**
     * Builds fish1 to fishCount on each call, in ascending numeric order.
     */
    public static List<String> getFishNames() {
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= fishCount; i++) {
            names.add("fish" + i);
        }

        return names;
    }

    /**
     * Returns the first name in fish1 to fishCount order that is not unlocked, or null when all
     * are. With fish1, fish2 and fish4 unlocked, the result is fish3.
     */
    public static String getNextLockedFish(Context context) {
        List<String> allFish = getFishNames();

        List<String> unlocked = getUnlockedFish(context);

        if (!unlocked.contains("fish1")) {
            return "fish1";
        }

        if (!unlocked.contains("fish2")) {
            return "fish2";
        }

        String next = null;

        for (String fish : allFish) {
            if (!unlocked.contains(fish)) {
                next = fish;
                break;
            }
        }

        return next;
    }

    /**
     * True while either catalogue still has a locked entry.
     */
    public static boolean hasLockedItems(Context context) {
        String nextFish = getNextLockedFish(context);
        String nextBg = getNextLockedBackground(context);
        return (nextFish != null || nextBg != null);
    }

    public static void setWeight(Context context, float weight) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putFloat(weightKey, weight).commit();
    }

    /**
     * getFloat throws ClassCastException when the key holds an int. The catch reads the int,
     * stores it back as a float so later reads succeed, and returns it. For example, 70 becomes
     * 70.0.
     */
    public static float getWeight(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            return sharedPreferences.getFloat(weightKey, 0f);
        } catch (ClassCastException e) {
            // value stored as int: convert and store it as float
            int weight = sharedPreferences.getInt(weightKey, 0);
            sharedPreferences.edit().putFloat(weightKey, weight).commit();
            return weight;
        }
    }

    public static void setWakeupHour(Context context, int hour) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(wakeupHourKey, hour).commit();
    }

    public static int getWakeupHour(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 8, giving a wake-up time of 08:00 together with a default minute of 0.
        return sharedPreferences.getInt(wakeupHourKey, 8);
    }

    public static void setWakeupMinute(Context context, int minute) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(wakeupMinuteKey, minute).commit();
    }

    public static int getWakeupMinute(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(wakeupMinuteKey, 0);
    }

    public static void setSleepHour(Context context, int hour) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(sleepHourKey, hour).commit();
    }

    public static int getSleepHour(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 22, giving a sleep time of 22:00 together with a default minute of 0.
        return sharedPreferences.getInt(sleepHourKey, 22);
    }

    public static void setSleepMinute(Context context, int minute) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(sleepMinuteKey, minute).commit();
    }

    public static int getSleepMinute(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(sleepMinuteKey, 0);
    }

    // 1: KG, 2: LBS
    public static int getWeightUnit(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 means no unit has been chosen. The locale-based answer that follows is computed each
        // time rather than stored, so it follows the device country until setWeightUnit is called.
        int weightUnit = sharedPreferences.getInt(weightUnitKey, 0);

        if (weightUnit == 0) {
            String countryCode = Locale.getDefault().getCountry();
            // Country US or MM selects 2, and every other country selects 1.
            if (countryCode.equals("US") || countryCode.equals("MM")) {
                return 2;
            } else {
                return 1;
            }
        }

        return weightUnit;
    }

    public static void setWeightUnit(Context context, int unit) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(weightUnitKey, unit).commit();
    }


    // 1: ML, 2: FL_OZ
    public static int getGoalUnit(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 means no unit has been chosen. Only the US country code selects 2, and nothing is
        // stored, so the result tracks the locale until setGoalUnit runs.
        int unit = sharedPreferences.getInt(goalUnitKey, 0);
        if (unit == 0) {
            String countryCode = Locale.getDefault().getCountry();
            if (countryCode.equals("US")) {
                return 2;
            } else {
                return 1;
            }
        }

        return unit;
    }

    public static void setGoalUnit(Context context, int unit) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(goalUnitKey, unit).commit();
    }

    /**
     * Volumes are kept in millilitres. Only unit 2 converts them to ounces, and any other unit
     * returns the value unchanged.
     */
    public static float convertVolumeForDisplay(Context context, float mlValue) {
        if (getGoalUnit(context) == 2) {
            return OnboardingActivity.mlToOunces(mlValue);
        } else {
            return mlValue;
        }
    }

    /**
     * Inverse of convertVolumeForDisplay: ounces entered in unit 2 are converted back to
     * millilitres for storage.
     */
    public static float convertVolumeFromDisplay(Context context, float unitValue) {
        if (getGoalUnit(context) == 2) {
            return OnboardingActivity.ouncesToMl(unitValue);
        } else {
            return unitValue;
        }
    }

    public static String getVolumeUnitLabel(Context context) {
        int goalUnit = getGoalUnit(context);
        // Any unit other than 1 is labelled "fl oz", matching convertVolumeForDisplay, which
        // converts only for unit 2.
        if (goalUnit == 1) {
            return "ml";
        } else {
            return "fl oz";
        }
    }

    public static String getWeightUnitLabel(Context context) {
        int unit = getWeightUnit(context);
        if (unit == 1) {
            // Index 0 of array_weights is the label for unit 1, and index 1 is used for every
            // other unit.
            return context.getResources().getStringArray(R.array.array_weights)[0];
        } else {
            return context.getResources().getStringArray(R.array.array_weights)[1];
        }
    }

    public static boolean hasStoredWaterTypes(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false until setStoredWaterTypes(context, true) has been called.
        return sharedPreferences.getBoolean(staticWaterTypesStoredKey, false);
    }

    public static void setStoredWaterTypes(Context context, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(staticWaterTypesStoredKey, value).commit();
    }

    /**
     * The dialog's class name is used as the fragment tag, so showing a dialog removes any earlier
     * one of the same class in the same transaction. Adding the transaction to the back stack lets
     * Back undo the show.
     */
    public static void showDialogFragment(AppCompatActivity activity, DialogFragment dialog) {
        String tag = dialog.getClass().getName();
        FragmentTransaction transaction = activity.getSupportFragmentManager()
                .beginTransaction();

        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            transaction.remove(prev);
        }

        transaction.addToBackStack(null);

        dialog.show(transaction, tag);
    }

    /**
     * The month and day are zero-padded here, unlike formatDateDotted.
     */
    private static String getTodayDotted() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(cal.getTime());
    }

    /**
     * Stores only today's dotted date with no time, so several successes on one day leave the same
     * value.
     */
    public static void saveLastSuccessDate(Context context) {
        String datePart = getTodayDotted();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(lastSuccessDateKey, datePart).commit();
    }

    public static String getAppPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    public static void saveLastDrinkTime(Context context) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Stores the current wall-clock time. Failures are swallowed, and getLastDrinkTime
            // then reports 0.
            sharedPreferences.edit().putLong(lastDrinkTsKey, System.currentTimeMillis()).commit();
        } catch (Exception e) {

        }
    }

    public static long getLastDrinkTime(Context context) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPreferences.getLong(lastDrinkTsKey, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getNumWaterAdded(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(numWaterAddedKey, 0);
    }

    /**
     * A missing count reads as 0, so the first call stores 1.
     */
    public static void incrementNumWaterAdded(Context context) {
        int curCount = getNumWaterAdded(context);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(numWaterAddedKey, curCount + 1).commit();
    }

    /**
     * A general boolean store whose key is chosen by the caller. getFlag returns false for any key
     * never set.
     */
    public static void setFlag(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static boolean getFlag(Context context, String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(key, false);
    }

    public static String getLastAppOpenedDate(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(lastAppOpenedDateKey, null);
    }

    public static void setLastAppOpenedDate(Context context, String date) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(lastAppOpenedDateKey, date).commit();
    }

    /**
     * 0 maps to null. Any other time becomes a local yyyy-MM-dd string.
     */
    private static String formatDate(long date) {
        if (date == 0) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return DateFormat.format("yyyy-MM-dd", calendar).toString();
    }

    /**
     * Counts distinct calendar days. The counter and analytics property change only when today's
     * date differs from the stored one, so several opens on one day count once, and the first call
     * ever counts as day 1 because the stored date is null. The open timestamp is written every
     * time.
     */
    public static void trackAppOpen(Context context, FirebaseAnalytics firebaseAnalytics) {
        long now = System.currentTimeMillis();
        String dateStr = formatDate(now);

        String lastAppOpenedDate = getLastAppOpenedDate(context);
        if (!dateStr.equals(lastAppOpenedDate)) {
            setLastAppOpenedDate(context, dateStr);
            incrementNumDaysUsed(context);
            // Read after the increment, so the property carries the updated day count.
            firebaseAnalytics.setUserProperty("num_days_used", "" + getNumDaysUsed(context));
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putLong(lastAppOpenedKey, System.currentTimeMillis()).commit();
    }

    public static void markPresentShown(Context context) {
        setPresentShownTime(context, System.currentTimeMillis());
    }

    public static void setPresentShownTime(Context context, long ms) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putLong(lastPresentShownTsKey, ms).commit();
    }

    public static long getPresentShownTime(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong(lastPresentShownTsKey, 0);
    }

    /**
     * This count feeds the minimum-days check in shouldShowInterstitial.
     */
    public static int getNumDaysUsed(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(numDaysUsedKey, 0);
    }

    public static void incrementNumDaysUsed(Context context) {
        int curCount = getNumDaysUsed(context);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(numDaysUsedKey, curCount + 1).commit();
    }

    /**
     * The test device hashes mark those devices as test devices for AdMob, which means they
     * receive test ads.
     */
    public static AdRequest buildAdRequest() {
        AdRequest.Builder adReqBuilder = new AdRequest.Builder();

        adReqBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        adReqBuilder.addTestDevice("643EE7F167F9B1DAF6369E910280F3A9");
        adReqBuilder.addTestDevice("206DBD8A631FA2AD55596C82E699834B");
        adReqBuilder.addTestDevice("14D35FDAB8DE9BC5DD669C0E83412181");
        adReqBuilder.addTestDevice("185697079856B2710371614A23607293");
        adReqBuilder.addTestDevice("A85CCCD85132BE77324D041296C7C8CE");
        adReqBuilder.addTestDevice("1F024A67845EBB4D2A0EBAD78F2EE6A4");
        adReqBuilder.addTestDevice("18D49620689D4B66BB4226D39F183134");

        adReqBuilder.addTestDevice("9CB272EEC3C93F429A19F5F9D4C6477E");
        adReqBuilder.addTestDevice("63A7341EBD38936B02D1844ABC2B414A");

        adReqBuilder.addTestDevice("65594A733540901716E380FA63E41232");
        adReqBuilder.addTestDevice("3AECC0293650713C1099A88F2830D8D2");

        adReqBuilder.addTestDevice("568506C8681C8F9950894BD7FB111589");
        adReqBuilder.addTestDevice("3BEBF07655A514F16F600D1DBEE9E1C8");
        adReqBuilder.addTestDevice("80F2C11A4F5FDA0A572B5EAC51C29864");

        adReqBuilder.addTestDevice("402519FAEA599DC7F50AA0F71D372CE4");

        adReqBuilder.addTestDevice("D74C59953C9A2E68D1EA5DF81015AB74");

        // When consent allows only non-personal ads, the extras bundle is attached to the AdMob
        // adapter. Otherwise the request carries no such extras.
        if (WaterUtils.isNonPersonalizedOnly()) {
            adReqBuilder.addNetworkExtrasBundle(AdMobAdapter.class, nonPersonalizedAdsBundle());
        }

        return adReqBuilder.build();
    }

    private static Bundle nonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        // Carries the single extra "npa" with value "1".
        extras.putString("npa", "1");
        return extras;
    }

    public static int getDrawableIdFromPath(Context context, String path) {
        int resId = 0;
        try {
            // Keeps only the part after the last '/' and before the last '.', so "img/fish3.png"
            // becomes "fish3". A path without '/' keeps its whole name. A path with no '.' or a
            // null path throws inside the try and returns 0.
            path = path.substring(path.lastIndexOf('/') + 1, path.length());
            path = path.substring(0, path.lastIndexOf('.'));
            String packageName = getAppPackageName(context);
            resId = context.getResources().getIdentifier(path, "drawable", packageName);
        } catch (Exception e) {
        }
        return resId;
    }

    public static int getFrequencyInMinutes(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 90 minutes.
        return sharedPreferences.getInt(frequencyKey, 90);
    }

    public static void setFrequencyInMinutes(Context context, int minutes) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(frequencyKey, minutes).commit();
    }

    /**
     * Splits the minutes into hours and the remainder to pick a string. 60 is hourly, 90 is one
     * hour and 30 minutes, 150 is 2 hours and 30 minutes, 120 is 2 hours and 45 is 45 minutes. 0
     * or a negative value matches no branch and returns an empty string.
     */
    public static String formatFrequency(Context context, int minutes) {
        int hours = minutes / 60;
        int minutePart = minutes % 60;

        String text = "";

        if (hours == 1 && minutePart == 0) {
            text = context.getString(R.string.frequency_hourly);
        } else if (hours == 1 && minutePart > 0) {
            text = context.getString(R.string.frequency_custom_one_hour_and_minutes, minutePart);
        } else if (hours > 0 && minutePart > 0) {
            text = context.getString(R.string.frequency_custom_hours_and_minutes, hours, minutePart);
        } else if (hours > 0) {
            text = context.getString(R.string.frequency_custom_hours, hours);
        } else if (minutePart > 0) {
            text = context.getString(R.string.frequency_custom_minutes, minutePart);
        }

        return text;
    }

    /**
     * Does nothing unless at least one widget type is flagged. Each of the three providers then
     * receives an ACTION_APPWIDGET_UPDATE broadcast. The small and big providers share the array
     * built from R.xml.widget_small, and the medium provider gets one from R.xml.widget_medium.
     */
    public static void updateWidgets(Context context) {
        if (!hasWidgets(context)) {
            return;
        }
        Intent updateSmall = new Intent(context, SmallWidgetProvider.class);
        updateSmall.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = {R.xml.widget_small};
        updateSmall.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(updateSmall);

        Intent updateBig = new Intent(context, BigWidgetProvider.class);
        updateBig.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateBig.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(updateBig);

        Intent updateMedium = new Intent(context, MediumWidgetProvider.class);
        updateMedium.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateMedium.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{R.xml.widget_medium});
        context.sendBroadcast(updateMedium);
    }

    public static boolean hasWidgets(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Keys are built as homescreenWidgetsKey + "_type_" + type, the same way setWidgetEnabled
        // writes them. Only the types "small", "medium" and "big" affect this check.
        return sharedPreferences.getBoolean(homescreenWidgetsKey + "_type_small", false) ||
                sharedPreferences.getBoolean(homescreenWidgetsKey + "_type_medium", false) ||
                sharedPreferences.getBoolean(homescreenWidgetsKey + "_type_big", false);
    }

    public static void setWidgetEnabled(Context context, String type, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(homescreenWidgetsKey + "_type_" + type, value).commit();
    }

    public static String formatPercent(float percent) {
        // The cast truncates toward zero rather than rounding. 0.999 gives "99%" and 1.5 gives
        // "150%".
        return ((int) (percent * 100)) + "%";
    }

    public static String formatNumber(float value) {
        long longValue = (long) value;
        // Whole values print with no decimal part, so 250.0 gives "250". Other values keep at most
        // one decimal through DecimalFormat's default half-even rounding and the locale's
        // separator, so 12.34 gives "12.3".
        if (value == longValue) {
            return String.format("%d", longValue);
        } else {
            return new DecimalFormat("#.#").format(value);
        }
    }

    public static String getBannerAdUnitId(Context context) {
        // Non-personal-only consent picks the plain ad unit, and every other status, including
        // null, picks the mediation unit. The reward and interstitial getters below make the same
        // choice.
        if (WaterUtils.isNonPersonalizedOnly())
            return context.getString(R.string.admobBannerMainAdUnit);
        else
            return context.getString(R.string.admobBannerMainWithMediationAdUnit);
    }

    public static String getRewardAdUnitId(Context context) {
        if (WaterUtils.isNonPersonalizedOnly())
            return context.getString(R.string.admobRewardAdUnit);
        else
            return context.getString(R.string.admobRewardWithMediationAdUnit);
    }

    public static String getInterstitialAdUnitId(Context context) {
        if (WaterUtils.isNonPersonalizedOnly())
            return context.getString(R.string.admobInterstitialAdUnit);
        else
            return context.getString(R.string.admobInterstitialWithMediationAdUnit);
    }

    public static boolean supportsNotificationChannels() {
        // Notification channels exist from API 26, which is Android O. Every channel-reading
        // helper here checks this first.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Storing a new selection also calls updateWidgets, so any placed widgets show the new
     * background.
     */
    public static void setSelectedBackground(Context context, String name) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(selectedBgKey, name).commit();
        updateWidgets(context);
    }

    public static String getSelectedBackground(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(selectedBgKey, null);
    }

    /**
     * With no selection stored, ocean1 is used and unlocked, but it is not saved as the selection.
     * The first such call can raise the counters, and later calls find ocean1 already unlocked and
     * leave them unchanged.
     */
    public static int getSelectedBackgroundResId(Context context) {
        String name = getSelectedBackground(context);
        if (name == null) {
            name = "ocean1";
            unlockBackground(context, "ocean1");
        }
        return context.getResources().getIdentifier(name, "drawable", getAppPackageName(context));
    }

    /**
     * Follows the same rules as unlockFish. Duplicates return early without touching the counters,
     * and names must not contain commas, because the list is stored comma-joined.
     */
    public static void unlockBackground(Context context, String name) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        List<String> current = getUnlockedBackgrounds(context);
        if (current.contains(name))
            return;
        current.add(name);
        String commaString = TextUtils.join(",", current);
        sharedPreferences.edit().putString(allowedBgKey, commaString).commit();
        incrementReceivedPresents(context);
        incrementReceivedBg(context);
    }

    /**
     * Returns a fresh, mutable list that unlockBackground can append to. A missing key gives an
     * empty list.
     */
    public static List<String> getUnlockedBackgrounds(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String current = sharedPreferences.getString(allowedBgKey, null);
        if (current == null) {
            return new ArrayList<>();
        } else {
            return new ArrayList<>(Arrays.asList(current.split(",")));
        }
    }

    public static int getUnlockedBackgroundCount(Context context) {
        return getUnlockedBackgrounds(context).size();
    }

    public static List<String> getBackgroundNames() {
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= oceanCount; i++) {
            names.add("ocean" + i);
        }

        return names;
    }

    /**
     * Returns the first name in ocean1 to oceanCount order that is not unlocked, or null when all
     * are unlocked.
     */
    public static String getNextLockedBackground(Context context) {
        List<String> allOceans = getBackgroundNames();

        List<String> unlocked = getUnlockedBackgrounds(context);

        if (!unlocked.contains("ocean1")) {
            return "ocean1";
        }

        String next = null;

        for (String bg : allOceans) {
            if (!unlocked.contains(bg)) {
                next = bg;
                break;
            }
        }

        return next;
    }

    public static boolean hasLockedFish(Context context) {
        return getNextLockedFish(context) != null;
    }
    public static boolean hasLockedBackgrounds(Context context) {
        return getNextLockedBackground(context) != null;
    }

    public static int getRewardPresentEarned(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no reward present index has been stored.
        return sharedPreferences.getInt(rewardPresentEarnedKey, -1);
    }

    public static void setRewardPresentEarned(Context context, int presentIndex) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(rewardPresentEarnedKey, presentIndex).commit();
    }

    public static void fixCameraDistance(Context context, View view) {
        // Applies only on API 24 devices whose manufacturer equals "huawei", ignoring case. The
        // distance scales with screen density, so a density of 3 gives -1280 * 3 * 5 = -19200.
        if (Build.VERSION.SDK_INT == 24 && "huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            float density = context.getResources().getDisplayMetrics().density;
            view.setCameraDistance(-1280 * density * 5);
        }
    }

    /**
     * Fields are not padded, and the month is shifted from Calendar's zero-based value, so the
     * third month and seventh day give "<year>.3.7".
     */
    public static String formatDateDotted(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static String formatYearMonth(Date date) {
        // The month is zero-padded, for example "<year>.03".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM");
        return sdf.format(date);
    }

    /**
     * Returns false when getConsentStatus yields a status whose a() is true or that equals
     * NON_PERSONAL_CONSENT_ONLY. In every other case, including a null status, the result is
     * whatever isInEuropeanEea returns.
     */
    public static boolean isPersonalizedAdsAllowed(Context context) {

        com.b.a.b_2 status = getConsentStatus();
        if (status != null) {
            if (status.a() || status == com.b.a.b_2.NON_PERSONAL_CONSENT_ONLY) {
                return false;
            }
        }

        return isInEuropeanEea(context);
    }

    /**
     * Starts from the default locale's country and switches to the SIM country when it is
     * non-empty. A failure reading the SIM keeps the locale value. The code is uppercased so a
     * lowercase "de" matches "DE".
     */
    public static boolean isInEuropeanEea(Context context) {
        String country = java.util.Locale.getDefault().getCountry();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (!TextUtils.isEmpty(tm.getSimCountryIso()))
                country = tm.getSimCountryIso();
        } catch (Exception e) {

        }
        if (country != null) {
            country = country.toUpperCase();
        }
        // An unknown country counts as a match, so the method returns true when neither the locale
        // nor the SIM provides a country.
        return TextUtils.isEmpty(country) || Arrays.asList(new String[]{"BG", "HR", "CY", "AT", "BE", "CZ", "DK", "EE",
                "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI",
                "ES", "SE", "GB", "NO", "IS", "LI"}).contains(country);

    }

    public static com.b.a.b_2 getConsentStatus() {
        return com.b.a.a_2.a().c().a();
    }

    /**
     * True only for the NON_PERSONAL_CONSENT_ONLY status. A null status or any other value gives
     * false, which makes buildAdRequest skip the extras bundle and the ad-unit getters choose the
     * mediation units.
     */
    public static boolean isNonPersonalizedOnly() {
        com.b.a.b_2 status = WaterUtils.getConsentStatus();
        if (status != null) {
            if (status == com.b.a.b_2.NON_PERSONAL_CONSENT_ONLY) {
                return true;
            }
        }
        return false;
    }
}
