/*
 * Answers tuning-value lookups by key from fixed constants held in switch statements. The one
 * exception, pref_min_app_version_on_market, is read as an int from the default shared
 * preferences.
 */
package drink.water.config;

import android.content.Context;
import android.preference.PreferenceManager;

public class RemoteConfig {
    private static final String TAG = "drink.water.c.a";

    /**
     * Reads the int stored under key in the default shared preferences, and returns 0 when nothing
     * is stored.
     */
    public static int getIntValue(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static long getLongValue(Context context, String key) {
        // Keys are matched by exact string equality. Any unknown or misspelled key falls to the
        // default of 0 instead of failing, while a null key makes the String switch throw
        // NullPointerException.
        switch (key) {
            // default 4 days
            case "min_days_before_interstitial":
                return 4;
            case "max_every_x_hours_interstitial":
                return 16;
            // default 50% water
            case "min_perc_drank_for_interstitial":
                return 50;
            case "min_water_before_present_v2":
                return 1;
            case "min_presents_before_rate_v2":
                return 6;
            case "min_hour_between_ask_for_rating":
                return 24;
            case "min_hours_between_rewards":
                return 8;
            case "num_receivable_free_presents":
                return 10;
            case "min_hours_between_free_presents":
                return 8;
            case "pref_min_app_version_on_market":
                // This is the only key answered from storage. Because it goes through getIntValue,
                // an unset preference yields 0, widened to long.
                return getIntValue(context, key);
            default:
                return 0;
        }
    }

    /**
     * Returns true for exactly the key reward_ads_enabled and false for every other key. The
     * context argument is never read.
     */
    public static Boolean isRewardAdsEnabled(Context context, String key) {
        switch (key){
            case "reward_ads_enabled":
                return true;
            default:
                return false;
        }
    }
}
