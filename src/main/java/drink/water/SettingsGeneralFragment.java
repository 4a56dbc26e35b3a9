/*
 * Builds the general settings page from XML and attaches click actions for the terms, the privacy
 * policy, the licence text, the data export by email and changing data privacy consent. While the
 * fragment is resumed it listens to the default shared preferences and applies changes to the
 * three tracking toggles through MainApplication. The listener is registered in onResume and
 * removed in onPause, so this class does not apply a toggle that changes while the page is paused.
 */
package drink.water;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com500.app.R;

public class SettingsGeneralFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings_general);

        // Each preference is looked up by a key from string resources, which has to match a key in
        // settings_general.
        Preference impressum = findPreference(getActivity().getString(R.string.settings_impressum));
        impressum.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                WaterUtils.openTerms(getActivity());
                // Returning true marks the click as handled, here and in the other click
                // listeners.
                return true;
            }
        });

        Preference privacy = findPreference(getActivity().getString(R.string.settings_data_privacy));
        privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                WaterUtils.openDataPrivacy(getActivity());
                return true;
            }
        });

        Preference licences = findPreference(getActivity().getString(R.string.settings_licences));
        licences.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The licence text is read from assets and shown in a dialog; if reading or
                // showing fails, the error is only printed and the click still counts as handled.
                try {
                    String text = WaterUtils.readAssetFile(getActivity(), "licences.txt");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.settings_licences))
                            .setMessage(text)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        });

        Preference exportData = findPreference(getActivity().getString(R.string.settings_gdpr_right_to_data_portability));
        exportData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                WaterUtils.sendDataByEmail(getActivity());
                return true;
            }
        });

        Preference changeDataPrivacyConsentMode = findPreference(getActivity().getString(R.string.settings_change_data_privacy_consent));

        changeDataPrivacyConsentMode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                com.b.a.a_2.a().d();

                // Restarts MainActivity in a cleared task, with an extra asking it to show the
                // GDPR dialog even if consent was given before.
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("water.activities.EXTRA_FORCE_SHOW_GDPR_DIALOG", true);
                startActivity(i);
                return true;
            }
        });
    }

    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so the listener is attached only while this page is
        // in the foreground.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Each branch detaches the listener while applying the value, so a setter that writes
        // these preferences does not call back into this method; the inner catch keeps a failing
        // setter from skipping re-registration, and a missing value reads as false.
        if (key.equals(getString(R.string.tracking_analytics_firebase))) {
            try {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                try {
                    boolean firebase = sharedPreferences.getBoolean(getString(R.string.tracking_analytics_firebase), false);
                    MainApplication.getInstance().setFirebaseAnalyticsEnabled(firebase);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (key.equals(getString(R.string.tracking_analytics_facebook))) {
            // Same detach, apply and reattach steps for the Facebook analytics toggle.
            try {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                try {
                    boolean facebook = sharedPreferences.getBoolean(getString(R.string.tracking_analytics_facebook), false);
                    MainApplication.getInstance().setFacebookAnalyticsEnabled(facebook);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (key.equals(getString(R.string.tracking_crashlytics))) {
            // Same steps for the Crashlytics toggle; any other changed key is ignored.
            try {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                try {
                    boolean crashlytics = sharedPreferences.getBoolean(getString(R.string.tracking_crashlytics), false);
                    MainApplication.getInstance().setCrashlyticsEnabled(crashlytics);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
