/*
 * Tests the consent dialog on the main screen and the EEA check. sim sets the simulated SIM
 * country, consent launches MainActivity and returns the dialog it showed or null, and answer
 * clicks a button and lets posted work run. The tests check the stored consent and tracking
 * toggles after a positive answer, the remove-ads settings screen after a negative one, and which
 * of SIM country, locale, forcing and ads off decide whether the dialog appears.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com500.app.R;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The consent dialog for EEA users with ads on, or when forced; isInEuropeanEea. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * Sets the SIM country code that WaterUtils.isInEuropeanEea reads.
     */
    static void sim(String country) {
        shadowOf((TelephonyManager) Robo.app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
    }

    /** Starts the main screen; the consent dialog it shows, or null. */
    static AlertDialog consent(Intent intent) {
        // Reset first so getLatestAlertDialog returns null unless this launch showed a dialog;
        // otherwise an earlier test's dialog would be returned.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Robo.idle();
    }

    private static boolean tracking(int key) {
        // Reads the settings toggle key with default false, so a toggle never written counts as
        // off.
        return PreferenceManager.getDefaultSharedPreferences(Robo.app()).getBoolean(Robo.app().getString(key), false);
    }

    @Test
    public void eeaUserChoiceIsStoredAndApplied() {
        Robo.onboarded(2000);
        sim("de");
        answer(consent(null), AlertDialog.BUTTON_POSITIVE);
        // The positive button stores personal consent and turns on the analytics and crash
        // toggles.
        assertEquals(com.b.a.b_2.PERSONAL_CONSENT, WaterUtils.getConsentStatus());
        assertTrue(tracking(R.string.tracking_analytics_firebase));
        assertTrue(tracking(R.string.tracking_crashlytics));
        // Once answered, a new launch shows no dialog.
        assertNull(consent(null)); // answered: not asked again
    }

    @Test
    public void noConsentOpensRemoveAds() {
        Robo.onboarded(2000);
        sim("de");
        answer(consent(null), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(tracking(R.string.tracking_analytics_firebase));
        // The negative answer leaves analytics off and starts SettingsActivity with the remove-ads
        // extra set.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("water.activities.EXTRA_INIT_REMOVE_ADS", false));
    }

    @Test
    public void consentRules() {
        Robo.onboarded(2000);
        // Robolectric's default en-US locale with no SIM country counts as outside the EEA.
        assertFalse(WaterUtils.isInEuropeanEea(Robo.app())); // en-US, no SIM
        assertNull(consent(null));
        Intent forced = new Intent(Robo.app(), MainActivity.class).putExtra("water.activities.EXTRA_FORCE_SHOW_GDPR_DIALOG", true);
        // The force extra shows the dialog even outside the EEA.
        assertTrue(consent(forced).isShowing());

        sim("de"); // the SIM country wins over the locale's
        assertTrue(WaterUtils.isInEuropeanEea(Robo.app()));
        WaterUtils.setAdsEnabled(Robo.app(), false);
        // With ads off the dialog is skipped even for an EEA SIM.
        assertNull(consent(null));
        sim("us");
        Locale.setDefault(Locale.GERMANY);
        // A US SIM wins over a German locale; with an empty SIM the German locale decides, giving
        // true.
        assertFalse(WaterUtils.isInEuropeanEea(Robo.app()));
        sim("");
        assertTrue(WaterUtils.isInEuropeanEea(Robo.app()));
        Locale.setDefault(Locale.ENGLISH); // no country at all counts as inside
        assertTrue(WaterUtils.isInEuropeanEea(Robo.app()));
    }
}
