/* Stand-in for the GDPR consent dialog library: asks in an AlertDialog, stores the choice, reports it back. */
package com.b.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class a_2 {
    /** Implemented by the activity that hosts the consent dialog. */
    public interface b_2 {
        /** No choice is stored yet: the activity should show the dialog with this data. */
        void a(com.b.a.a.a_2 data);

        /** The consent state; justChosen is true when the user just answered the dialog. */
        void a(c_2 state, boolean justChosen);
    }

    private static final String KEY = "consent";
    private static final a_2 instance = new a_2();
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("gdpr_consent", Context.MODE_PRIVATE);
    }

    public static a_2 a() {
        return instance;
    }

    /** Reports a stored choice back to the activity, or asks it to show the dialog. */
    public void a(Activity activity, i setup) {
        c_2 state = c();
        if (state.a() == com.b.a.b_2.UNKNOWN) {
            ((b_2) activity).a(new com.b.a.a.a_2(state));
        } else {
            ((b_2) activity).a(state, false);
        }
    }

    /** Asks the user; the answer is stored and reported to the activity. */
    public void a(final Activity activity, i setup, c_2 current) {
        new AlertDialog.Builder(activity)
            .setTitle("Data privacy")
            .setMessage(setup.message())
            .setCancelable(false)
            .setPositiveButton("Personalised ads", (dialog, which) -> choose(activity, com.b.a.b_2.PERSONAL_CONSENT))
            .setNeutralButton("Non-personalised ads", (dialog, which) -> choose(activity, com.b.a.b_2.NON_PERSONAL_CONSENT_ONLY))
            .setNegativeButton("No consent", (dialog, which) -> choose(activity, com.b.a.b_2.NO_CONSENT))
            .show();
    }

    private void choose(Activity activity, com.b.a.b_2 consent) {
        prefs.edit().putString(KEY, consent.name()).apply();
        ((b_2) activity).a(c(), true);
    }

    public c_2 c() {
        return new c_2(com.b.a.b_2.valueOf(prefs.getString(KEY, com.b.a.b_2.UNKNOWN.name())));
    }

    public void d() {
        prefs.edit().remove(KEY).apply();
    }
}
