/* Stand-in for a preferences helper: reads booleans from the app's default SharedPreferences. */
package com.c.a.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class a_2 {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean a(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
